/*
 * Loads one alarm mode's settings from the app's default SharedPreferences into a snapshot that
 * the getters return unchanged. The constructor appends the mode number to each key, and each mode
 * reads its own subset of keys while hard-coding the rest. As a result, the same stored
 * preferences give different results per mode. Separately, two static synchronized values hold a
 * process-wide current alarm mode and turn-off mode. The constructor never reads them, so callers
 * pass the mode explicitly.
 */
package com.alvelix.testtimechooser.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AlarmPreferences 
{
	/**
	 * These initial values stay in effect for any field that a mode's branch does not assign, and
	 * for every field when alarmMode matches no case of the switch.
	 */
	private boolean wrongBoxEnabled = true;
	private long wrongBoxTime = 10000;
	private int snoozesLimit = 3;
	private long snoozeDelay = 60000;
	private boolean snoozeSoundEnabled = true;
	private int disablersCount = 3;
	private int disablersComplexity = 0;
	private boolean vibroEnabled = true;
	private boolean notifEnabled = true;
	private String easyWakeSound = "";
	private boolean easyWakeCustomSoundEnabled = false;
	private boolean easyWakeUpEnabled = true;
	private boolean easyWakeUpSoundRising = true;
	private int easyWakeUpSoundLevel = 99999;
	private boolean hardWakeUpEnabled = true;
	private boolean disablerEnabled = true;
	
	private static final String PREF_DEV_VIBRO_ENABLED = "pref_dev_vibro_enabled";
	private static final String PREF_DEV_NOTIF_ENABLED = "pref_dev_notif_enabled";
	private static final String PREF_SL_DELAY = "pref_sl_delay";
	private static final String PREF_SL_LIMIT = "pref_sl_limit";
	private static final String PREF_SL_SOUND_ENABLED = "pref_sl_sound_enabled";
	private static final String PREF_WB_ENABLED = "pref_wb_enabled";
	private static final String PREF_WB_TIME = "pref_wb_time";
	private static final String PREF_WE_LIMIT = "pref_we_limit";
	private static final String PREF_WE_COMPLEXITY = "pref_we_complexity";
	private static final String PREF_EWU_ENABLED = "pref_ewu_enabled";
	private static final String PREF_EWU_SOUND = "pref_ewu_sound";
	private static final String PREF_EWU_CUSTOM_ENABLED = "pref_ewu_usecustomsound";
	private static final String PREF_EWU_SOUNDRISING = "pref_ewu_soundrising";
	private static final String PREF_EWU_SOUNDLEVEL = "pref_ewu_soundlevel";
	private static final String PREF_SWU_ENABLED = "pref_swu_enabled";
	private static final String PREF_DIS_ENABLED = "pref_dis_enabled";
	
	public static final int ALARM_MODE_CALM = 0;
	public static final int ALARM_MODE_EXTREME = 1;
	public static final int ALARM_MODE_INFO = 2;
	public static final int ALARM_MODE_CUSTOM = 3;
	
	/**
	 * Shared by all instances and threads, and independent of the mode passed to the constructor;
	 * read and written only through the synchronized accessors below.
	 */
	private static int ALARM_MODE = ALARM_MODE_CALM;
	
	public static final int TURNOFF_MODE_MATH = 0;
	public static final int TURNOFF_MODE_MAZE = 1;
	public static final int TURNOFF_MODE_NO = 2;
	public static final int TURNOFF_MODE_CAMERA = 3;
	
	/**
	 * Process-wide like ALARM_MODE, and likewise only reached through synchronized accessors.
	 */
	private static int DISABLE_MODE = TURNOFF_MODE_MATH;

	public AlarmPreferences(Context context, int alarmMode)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The mode number becomes a key suffix, so mode 1 reads "pref_wb_time1" rather than
		// "pref_wb_time"; each mode therefore keeps a separate copy of every setting.
		String suf = String.valueOf(alarmMode);		
		switch (alarmMode){
		case ALARM_MODE_CALM:
			wrongBoxEnabled = prefs.getBoolean( PREF_WB_ENABLED + suf, true);
			// Numeric settings are stored as strings and parsed here; a stored value that is not a
			// valid number makes the constructor throw NumberFormatException.
			wrongBoxTime = Long.valueOf(prefs.getString(PREF_WB_TIME + suf, "10000"));			
			snoozeDelay = Long.valueOf(prefs.getString(PREF_SL_DELAY + suf, "60000"));
			snoozesLimit = Integer.valueOf(prefs.getString(PREF_SL_LIMIT + suf, "3"));
			snoozeSoundEnabled = prefs.getBoolean(PREF_SL_SOUND_ENABLED + suf, true);			
			// When the key is absent this yields 4, not the field's initial 3.
			disablersCount = Integer.valueOf(prefs.getString(PREF_WE_LIMIT + suf, "4"));	
			disablersComplexity = Integer.valueOf(prefs.getString(PREF_WE_COMPLEXITY + suf, "0"));
			vibroEnabled = prefs.getBoolean(PREF_DEV_VIBRO_ENABLED + suf, true);
			notifEnabled = prefs.getBoolean(PREF_DEV_NOTIF_ENABLED + suf, true);
			easyWakeSound = prefs.getString(PREF_EWU_SOUND + suf, "");
			easyWakeCustomSoundEnabled = prefs.getBoolean(PREF_EWU_CUSTOM_ENABLED + suf, false);
			easyWakeUpSoundRising = prefs.getBoolean(PREF_EWU_SOUNDRISING + suf, false);
			easyWakeUpSoundLevel = prefs.getInt(PREF_EWU_SOUNDLEVEL + suf, 99999);
			
			// Calm mode always turns on both wake-up phases and the disabler, whatever is stored.
			easyWakeUpEnabled = true;
			hardWakeUpEnabled = true;
			disablerEnabled = true;
			break;
		case ALARM_MODE_INFO:			
			wrongBoxEnabled = prefs.getBoolean( PREF_WB_ENABLED + suf, true);
			wrongBoxTime = Long.valueOf(prefs.getString(PREF_WB_TIME + suf, "10000"));			
			snoozeDelay = Long.valueOf(prefs.getString(PREF_SL_DELAY + suf, "60000"));
			snoozesLimit = Integer.valueOf(prefs.getString(PREF_SL_LIMIT + suf, "3"));
			snoozeSoundEnabled = prefs.getBoolean(PREF_SL_SOUND_ENABLED + suf, true);			
			// Info mode has no disablers: count and complexity are forced to zero, and the hard
			// phase and disabler are switched off below, leaving only the easy phase.
			disablersCount = 0;
			disablersComplexity = 0;
			vibroEnabled = prefs.getBoolean(PREF_DEV_VIBRO_ENABLED + suf, true);
			notifEnabled = prefs.getBoolean(PREF_DEV_NOTIF_ENABLED + suf, true);
			easyWakeSound = prefs.getString(PREF_EWU_SOUND, "");
			easyWakeCustomSoundEnabled = prefs.getBoolean(PREF_EWU_CUSTOM_ENABLED, false);
			easyWakeSound = prefs.getString(PREF_EWU_SOUND + suf, "");
			easyWakeCustomSoundEnabled = prefs.getBoolean(PREF_EWU_CUSTOM_ENABLED + suf, false);
			easyWakeUpSoundRising = prefs.getBoolean(PREF_EWU_SOUNDRISING + suf, false);
			easyWakeUpSoundLevel = prefs.getInt(PREF_EWU_SOUNDLEVEL + suf, 99999);
			easyWakeUpEnabled = true;
			hardWakeUpEnabled = false;
			disablerEnabled = false;
			break;
		case ALARM_MODE_EXTREME:
			wrongBoxEnabled = prefs.getBoolean( PREF_WB_ENABLED + suf, true);
			wrongBoxTime = Long.valueOf(prefs.getString(PREF_WB_TIME + suf, "10000"));			
			snoozeDelay = Long.valueOf(prefs.getString(PREF_SL_DELAY + suf, "60000"));
			snoozesLimit = Integer.valueOf(prefs.getString(PREF_SL_LIMIT + suf, "3"));
			snoozeSoundEnabled = prefs.getBoolean(PREF_SL_SOUND_ENABLED + suf, true);			
			disablersCount = Integer.valueOf(prefs.getString(PREF_WE_LIMIT + suf, "4"));	
			disablersComplexity = Integer.valueOf(prefs.getString(PREF_WE_COMPLEXITY + suf, "0"));
			vibroEnabled = prefs.getBoolean(PREF_DEV_VIBRO_ENABLED + suf, true);
			notifEnabled = prefs.getBoolean(PREF_DEV_NOTIF_ENABLED + suf, true);
						
			// Extreme mode skips the easy phase and reads no easy-wake sound keys, so those fields
			// keep their initializers: empty sound, custom sound off, rising true, level 99999.
			easyWakeUpEnabled = false;
			hardWakeUpEnabled = true;
			disablerEnabled = true;
			break;
		case ALARM_MODE_CUSTOM:
			wrongBoxEnabled = prefs.getBoolean( PREF_WB_ENABLED + suf, true);
			wrongBoxTime = Long.valueOf(prefs.getString(PREF_WB_TIME + suf, "10000"));			
			snoozeDelay = Long.valueOf(prefs.getString(PREF_SL_DELAY + suf, "60000"));
			snoozesLimit = Integer.valueOf(prefs.getString(PREF_SL_LIMIT + suf, "3"));
			snoozeSoundEnabled = prefs.getBoolean(PREF_SL_SOUND_ENABLED + suf, true);			
			disablersCount = Integer.valueOf(prefs.getString(PREF_WE_LIMIT + suf, "4"));	
			disablersComplexity = Integer.valueOf(prefs.getString(PREF_WE_COMPLEXITY + suf, "0"));
			vibroEnabled = prefs.getBoolean(PREF_DEV_VIBRO_ENABLED + suf, true);
			notifEnabled = prefs.getBoolean(PREF_DEV_NOTIF_ENABLED + suf, true);
			easyWakeSound = prefs.getString(PREF_EWU_SOUND + suf, "");
			easyWakeCustomSoundEnabled = prefs.getBoolean(PREF_EWU_CUSTOM_ENABLED + suf, false);
			// Only custom mode takes the phase and disabler switches from preferences instead of
			// fixing them.
			easyWakeUpEnabled = prefs.getBoolean(PREF_EWU_ENABLED + suf, true);
			easyWakeUpSoundRising = prefs.getBoolean(PREF_EWU_SOUNDRISING + suf, false);
			easyWakeUpSoundLevel = prefs.getInt(PREF_EWU_SOUNDLEVEL + suf, 99999);
			hardWakeUpEnabled = prefs.getBoolean(PREF_SWU_ENABLED + suf, true);
			
			// at least one wake-up phase must stay enabled
			if (!(easyWakeUpEnabled || hardWakeUpEnabled))
			{
				// Both phases are restored, not just one, so storing false for both gives the same
				// result as storing true for both.
				easyWakeUpEnabled = true;
				hardWakeUpEnabled = true;
			}			
			disablerEnabled = prefs.getBoolean(PREF_DIS_ENABLED + suf, true);
			break;
		}
	}

	public boolean isWrongBoxEnabled() {
		return wrongBoxEnabled;
	}
	public long getWrongBoxTime() {
		return wrongBoxTime;
	}
	public int getSnoozesLimit() {
		return snoozesLimit;
	}
	public long getSnoozeDelay() {
		return snoozeDelay;
	}
	public boolean isSnoozeSoundEnabled()
	{
		return snoozeSoundEnabled;
	}
	public int getDisablersCount()
	{
		return disablersCount;
	}
	public boolean isVibroEnabled()
	{
		return vibroEnabled;
	}
	
	/**
	 * Synchronized on the class, so a value written on one thread is seen by reads on another.
	 */
	public static synchronized int getAlarmMode() {
		return ALARM_MODE;
	}	
	/**
	 * Stores the value as given, with no check that it is one of the ALARM_MODE_* constants.
	 */
	public static synchronized void setAlarmMode(int alarmMode) {
		ALARM_MODE = alarmMode;
	}
	
	public static synchronized int getDisableMode() {
		return DISABLE_MODE;
	}
	public static synchronized void setDisableMode(int disableMode) {
		DISABLE_MODE = disableMode;
	}

	public String getEasyWakeSound() {
		return easyWakeSound;
	}

	public boolean isEasyWakeCustomSoundEnabled() {
		return easyWakeCustomSoundEnabled;
	}

	public boolean isEasyWakeUpEnabled() {
		return easyWakeUpEnabled;
	}

	public boolean isHardWakeUpEnabled() {
		return hardWakeUpEnabled;
	}

	public boolean isDisablerEnabled() {
		return disablerEnabled;
	}

	public int getDisablersComplexity() {
		return disablersComplexity;
	}

	public boolean isEasyWakeUpSoundRising() {
		return easyWakeUpSoundRising;
	}

	/**
	 * Returns the stored or default value as read, with no range check in this class.
	 */
	public int getEasyWakeUpSoundLevel() {
		return easyWakeUpSoundLevel;
	}
}
