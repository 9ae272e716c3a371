/*
 * Reads the device-wide vibration and notification switches once from the default
 * SharedPreferences, using the bare keys. AlarmPreferences uses the same key strings with a mode
 * suffix, so these are separate stored entries.
 */
package com.alvelix.testtimechooser.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class CommonAlarmPreferences 
{
	public static final String PREF_DEV_VIBRO_ENABLED = "pref_dev_vibro_enabled";
	public static final String PREF_DEV_NOTIF_ENABLED = "pref_dev_notif_enabled";
	public static final String PREF_APP_VERSION = "pref_app_ver";
	
	private boolean vibroEnabled = true;
	private boolean notifEnabled = true;
	
	public CommonAlarmPreferences(Context context)
	{
		// Values are captured only here; later preference changes need a new instance.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		vibroEnabled = prefs.getBoolean(PREF_DEV_VIBRO_ENABLED, true);
		notifEnabled = prefs.getBoolean(PREF_DEV_NOTIF_ENABLED, true);
	}
	
	public boolean isVibroEnabled()
	{
		return vibroEnabled;
	}
	
	public boolean isNotifEnabled() {
		return notifEnabled;
	} 
}
