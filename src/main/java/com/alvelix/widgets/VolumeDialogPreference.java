/*
 * Shows a seek-bar dialog for picking a level of the music stream, stored as an int preference
 * kept between (int)(0.1*max) and max. Opening the dialog loads and clamps the stored value, the
 * listener tracks the choice in cur while dragging, and releasing the bar plays a short preview
 * tone at that level. A confirmed close persists cur, and the summary shows the stored level as a
 * percentage of max.
 */
package com.alvelix.widgets;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.alvelix.testtimechooser.R;

public class VolumeDialogPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	
	int max;
	SeekBar volumeBar;
	
	public VolumeDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}
	
	int cur;
	
	/**
	 * Smallest level as a fraction of max; with max 15 it becomes (int)1.5 = 1.
	 */
	private static final double MIN_LEVEL = 0.1;
	
	@Override
	protected View onCreateDialogView() {
		cur = getPersistedInt(max);
		// Stored values outside that range become max. With max 15, the value 0 resets to 15; 1,
		// the truncated minimum that progress 0 stores, stays.
		if (cur >= max || cur < (int) (MIN_LEVEL*max)) {
			cur = max;
			persistInt(cur);
		}
		LayoutInflater inflater = (LayoutInflater) getContext()
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.volume_dialog, null);
		volumeBar = (SeekBar)view.findViewById(R.id.vol_bar);
		volumeBar.setMax(max);
		volumeBar.setProgress(cur);
		volumeBar.setOnSeekBarChangeListener(this);
		return view;
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// Only a confirmed dialog writes cur, so cancelling keeps the stored value.
		if (positiveResult && shouldPersist() && volumeBar != null) {
			persistInt(cur);
		}
		notifyChanged();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// A bar at 0 records the minimum level instead of 0.
		cur = (int) (progress == 0? MIN_LEVEL*max : progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int val = (int) (seekBar.getProgress() != 0? seekBar.getProgress() : MIN_LEVEL*max);
		if (seekBar.getProgress() != val) {
			seekBar.setProgress(val);
		}
		// The tone's percentage is of the music stream at its maximum, so the preview sets it there.
		AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
		// ToneGenerator.MAX_VOLUME is 100, so val 5 with max 15 plays at 100*5/15 = 33.
		final ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME*val/max);
		tg.startTone(ToneGenerator.TONE_CDMA_PIP, 200);
		// Released only once the 200 ms tone has played.
		seekBar.postDelayed(new Runnable() {
			@Override
			public void run() {
				tg.release();
			}
		}, 200);
	}
	
	@Override
	public CharSequence getSummary() {
		String summary = super.getSummary().toString();
		// Clamps the stored level, which defaults to cur, into range and shows it as a percent; 5
		// of 15 shows 33%, and max 0 shows ?.
		int value = getPersistedInt(cur);
		if (value > max) {
			value = max;
			persistInt(value);
		} else if (value < MIN_LEVEL*max) {
			value = (int) (MIN_LEVEL*max);
			persistInt(value);
		}
		return summary + " " + (max != 0? String.valueOf(value*100/max) + "%" : "?");
	}
}
