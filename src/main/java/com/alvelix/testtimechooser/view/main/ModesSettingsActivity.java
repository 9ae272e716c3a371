/*
 * Settings screen that adds the alarm-mode preferences from XML after the shared settings activity
 * setup.
 */
package com.alvelix.testtimechooser.view.main;

import android.os.Bundle;

import com.alvelix.testtimechooser.R;

public class ModesSettingsActivity extends CommonSettingsActivity  {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_alarm_modes);
	}

}
