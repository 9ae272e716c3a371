/*
 * Shows each alarm row from a cursor: a 24-hour time, the description, a seven-character weekday
 * mask turned into day labels, an enable toggle and an icon picked by alarm mode and enabled
 * state. swapCursor caches the column indices that bindView reads, so a cursor must pass through
 * swapCursor before rows are bound. Flipping a row's toggle writes enabled and isringing back
 * through the ContentResolver, keyed by the alarm id bindView stored as the button's tag.
 */
package com.alvelix.testtimechooser.view.main;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alvelix.testtimechooser.R;
import com.alvelix.testtimechooser.model.AlarmContract;
import com.alvelix.testtimechooser.model.AlarmPreferences;

import java.util.Calendar;

public class AlarmsListCursorAdapter extends ResourceCursorAdapter implements CompoundButton.OnCheckedChangeListener { 

	/**
	 * Column indices filled by swapCursor; they stay 0 until a non-null cursor arrives, and
	 * getColumnIndex yields -1 for a column the cursor lacks.
	 */
	private int descriptionColumn;
	private int enabledColumn;
	private int timeColumn;
	private int daysColumn;
	private int idColumn;
	private int prefIdColumn;
	private Typeface robotoTypeface;
	
	ContentResolver resolver;
	
	/**
	 * Labels loaded once in the constructor; strDay1 to strDay7 match mask positions 0 to 6 in
	 * getDaysStr.
	 */
	String strOneDay;
	String strDay1;
	String strDay2;
	String strDay3;
	String strDay4;
	String strDay5;
	String strDay6;
	String strDay7;
	
	public AlarmsListCursorAdapter(Context context) {
		// Starts with no cursor and flags 0, so rows appear only once a cursor is swapped in.
		super(context, R.layout.alarm_row, null, 0);
		// Loaded once and reused for every bound row instead of being read from assets per bind.
		robotoTypeface = Typeface.createFromAsset(context.getAssets(),
				"Roboto-Regular.ttf");
		resolver = context.getContentResolver();
		strOneDay = context.getString(R.string.one_time_alarm);
		strDay1 = context.getString(R.string.day1);
		strDay2 = context.getString(R.string.day2);
		strDay3 = context.getString(R.string.day3);
		strDay4 = context.getString(R.string.day4);
		strDay5 = context.getString(R.string.day5);
		strDay6 = context.getString(R.string.day6);
		strDay7 = context.getString(R.string.day7);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		// get references to our TextViews
		TextView txtTime = (TextView) view.findViewById(R.id.txtTime);
		TextView txtDescription = (TextView) view
				.findViewById(R.id.txtDescription);
		TextView txtDays = (TextView) view.findViewById(R.id.txtStatus);
		ToggleButton btn = (ToggleButton) view.findViewById(R.id.btnEnable);
		ImageView imgStatus = (ImageView) view.findViewById(R.id.imgStatus);

		txtDays.setTypeface(robotoTypeface);
		txtTime.setTypeface(robotoTypeface);
		txtDescription.setTypeface(robotoTypeface);

		Calendar time = Calendar.getInstance();
		// The stored time is epoch milliseconds; only its hour and minute are shown below.
		time.setTimeInMillis(cursor.getLong(timeColumn));
		Log.i("TIME_SHOWN", String.valueOf(time.getTimeInMillis()));
		String strDays = cursor.getString(daysColumn);
		strDays = getDaysStr(strDays);
		txtDays.setText(strDays);

		String strTime = DateFormat.format("kk:mm", time).toString();

		String strDescription = cursor.getString(descriptionColumn);
		int alarmId = cursor.getInt(idColumn);

		boolean enabled;
		// Only a stored 1 counts as enabled; any other value shows the alarm as off.
		if(cursor.getInt(enabledColumn) == 1){
			enabled = true;
		} else {
			enabled = false;
		}
		
		int prefId = cursor.getInt(prefIdColumn);
		txtTime.setText(strTime);
		txtDescription.setText(strDescription);
		// detach the listener so that restoring the state doesn't trigger an update
		btn.setOnCheckedChangeListener(null);
		btn.setChecked(enabled);
		// Rows are recycled, so the tag is reset on every bind; onCheckedChanged reads it to know
		// which alarm to update.
		btn.setTag(alarmId);
		btn.setOnCheckedChangeListener(this);

		imgStatus.setImageResource(getAlarmModeBackground(prefId, enabled));

		view.setTag(alarmId);
		view.invalidate();
	}

	/**
	 * An all-zero mask means a one-time alarm; otherwise each '1' appends its day label and a
	 * space, so "1010000" gives day1, day3 and a trailing space. A mask shorter than seven
	 * characters throws StringIndexOutOfBoundsException.
	 */
	private String getDaysStr(String mask) {
		String ret;
		if (mask.equals("0000000")) {
			ret = strOneDay;
		} else {
			ret = "";
			if (mask.charAt(0) == '1') {
				ret += strDay1 + " ";
			}
			if (mask.charAt(1) == '1') {
				ret += strDay2 + " ";
			}
			if (mask.charAt(2) == '1') {
				ret += strDay3 + " ";
			}
			if (mask.charAt(3) == '1') {
				ret += strDay4 + " ";
			}
			if (mask.charAt(4) == '1') {
				ret += strDay5 + " ";
			}
			if (mask.charAt(5) == '1') {
				ret += strDay6 + " ";
			}
			if (mask.charAt(6) == '1') {
				ret += strDay7 + " ";
			}
		}
		return ret;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.alarm_row, parent, false);
		return view;

	}

	@Override
	public Cursor swapCursor(Cursor cursor) {
		// A null cursor keeps the previous indices but is still passed on, emptying the list.
		if (cursor != null) {
			descriptionColumn = cursor
					.getColumnIndex("description");
			timeColumn = cursor.getColumnIndex("time");
			daysColumn = cursor
					.getColumnIndex("dayOfWeek");
			idColumn = cursor
					.getColumnIndex("_id");
			prefIdColumn = cursor
					.getColumnIndex("prefId");
			enabledColumn = cursor
					.getColumnIndex("enabled");
		}
		// Returns the previous cursor unclosed, as CursorAdapter.swapCursor does, leaving closing
		// to the caller.
		return super.swapCursor(cursor);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A button with no tag has never been bound, so no update is made.
		if(resolver != null && buttonView != null && buttonView.getTag() != null){
			int alarmId = (Integer)buttonView.getTag();
			String selection = "_id= ?";
			String[] selectionArgs = {String.valueOf(alarmId)};
			ContentValues values = new ContentValues();
			values.put("enabled", isChecked ? 1 : 0);
			// Turning the alarm on or off also clears its ringing flag in the same update.
			values.put("isringing", 0);
			resolver.update(AlarmContract.Alarms.CONTENT_URI, values, selection, selectionArgs);
		}
		
	}

	/**
	 * Picks the on or off icon for each of the four alarm modes; any other mode returns 0.
	 */
	private int getAlarmModeBackground(int mode, boolean enabled) {
		int res = 0;

		switch (mode) {
		case AlarmPreferences.ALARM_MODE_CALM:
			res = enabled ? R.drawable.soft_alarm : R.drawable.soft_alarm_off;
			break;
		case AlarmPreferences.ALARM_MODE_EXTREME:
			res = enabled ? R.drawable.hard_alarm : R.drawable.hard_alarm_off;
			break;
		case AlarmPreferences.ALARM_MODE_INFO:
			res = enabled ? R.drawable.notification_alarm : R.drawable.notification_alarm_off;
			break;
		case AlarmPreferences.ALARM_MODE_CUSTOM:
			res = enabled ? R.drawable.custom_alarm : R.drawable.custom_alarm_off;
			break;
		}
		return res;
	}

}
