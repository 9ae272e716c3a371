package com.alvelix.testtimechooser.view.main;

import android.content.Intent;
import android.preference.PreferenceActivity;

/**
 * Base of the settings screens. A preference that starts an activity for a result registers
 * itself here and receives that result.
 */
public class CommonSettingsActivity extends PreferenceActivity {

	private OnActivityResultListener activityResultListener;

	public void setActivityResultListener(OnActivityResultListener listener) {
		activityResultListener = listener;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (activityResultListener != null) {
			activityResultListener.onActivityResult(requestCode, resultCode, data);
		}
	}
}
