/*
 * A TimePicker that applies a background drawable taken from its styled attributes. The one- and
 * two-argument constructors both pass through to the three-argument one.
 */
package com.alvelix.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TimePicker;

import com.alvelix.testtimechooser.R;

public class AlarmTimePicker extends TimePicker {

	public AlarmTimePicker(final Context context) {
		this(context, null);
	}

	public AlarmTimePicker(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		// Values come from attrs first, then defStyle, then the fallback theme style.
		final TypedArray styledAttrs = context
				.obtainStyledAttributes(attrs,
						R.styleable.AlarmTimePicker, defStyle,
						R.style.Theme_MetalTheme_TimePicker);
		// first styleable attribute holds the background image
		final int backgroundResourceId = styledAttrs
				.getResourceId(0, 0);
		// Recycling right after the read works because only the int id is kept.
		styledAttrs.recycle();
		// An id of 0 means no drawable was set, so the inherited background stays.
		if (backgroundResourceId != 0) {
			setBackgroundDrawable(getResources().getDrawable(
					backgroundResourceId));
		}

	}

	public AlarmTimePicker(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

}
