/*
 * Defines the SQLite schema for an alarms table and a profiles table and lets Android's
 * SQLiteOpenHelper create or rebuild them. The helper calls onCreate when the database file is
 * first opened and onUpgrade when the stored version is lower than DATABASE_VERSION. The public
 * column constants let other code query the same names used in the CREATE statements.
 */
package com.alvelix.testtimechooser.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AlarmSqlHelper extends SQLiteOpenHelper
{
	public static final String TABLE_ALARMS = "tb_alarms";
	public static final String TABLE_PROFILES = "tb_profiles";
	/**
	 * These names must match the columns in CREATE_TABLE_ALARMS; renaming one without the other
	 * breaks queries built from the constants.
	 */
	public static final String AL_KEY_ID = "_id";
	public static final String AL_KEY_DESCRIPTION = "description";
	public static final String AL_KEY_TIME = "time";
	public static final String AL_KEY_DAYOFWEEK = "dayOfWeek";
	public static final String AL_KEY_ALARMTIMESET = "alarmTimeSet";
	public static final String AL_KEY_ENABLED = "enabled";
	public static final String AL_KEY_PREFID = "prefId";
	public static final String AL_KEY_TURNOFFID = "turnoffId";
	public static final String AL_KEY_ISRINGING = "isringing";	
	
	public static final String PR_KEY_ID = "_id";
	public static final String PR_KEY_NAME = "name";
	public static final String PR_KEY_ENABLENOTIFIER = "enableNotifier";
	public static final String PR_KEY_ENABLEDISABLER = "enableDisabler";
	public static final String PR_KEY_DISABLERID = "disablerId";

	public static final String DATABASE_NAME = "db_alarms";
	/**
	 * Raising this number makes the next open run onUpgrade, which deletes every stored alarm and
	 * profile.
	 */
	public static final int DATABASE_VERSION = 15;
	
	/**
	 * Flags such as enabled and isringing are INTEGER columns because SQLite has no boolean type.
	 */
	public static final String CREATE_TABLE_ALARMS = "create table " + TABLE_ALARMS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, description TEXT, time INTEGER, dayOfWeek TEXT, alarmTimeSet INTEGER, enabled INTEGER, prefId INTEGER, turnoffId INTEGER, isringing INTEGER );";	
	public static final String CREATE_TABLE_PROFILES = "create table " + TABLE_PROFILES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, enableNotifier INTEGER, enableDisabler INTEGER, disablerId TEXT );";

	public static final String DROP_TABLE_ALARMS = "drop table " + TABLE_ALARMS;
	public static final String DROP_TABLE_PROFILES = "drop table " + TABLE_PROFILES;
	
	private static final String TAG = "AlarmSqlHelper";
	
	private static final String INFO_DATABASE_UPDATED = "Database is upgraded. ";
	
	public AlarmSqlHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(CREATE_TABLE_ALARMS);
		db.execSQL(CREATE_TABLE_PROFILES);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Log.i(TAG, INFO_DATABASE_UPDATED);
		// Both tables are dropped before being recreated, so they come back empty with the current
		// schema; no rows are carried over, whatever oldVersion was.
		db.execSQL(DROP_TABLE_ALARMS);
		db.execSQL(DROP_TABLE_PROFILES);
		db.execSQL(CREATE_TABLE_ALARMS);
		db.execSQL(CREATE_TABLE_PROFILES);
	}

}
