package com.alvelix.testtimechooser.model;

import android.net.Uri;

/**
 * Where the alarms provider is reached. Its rows are those of AlarmSqlHelper.TABLE_ALARMS.
 */
public final class AlarmContract {

	public static final String AUTHORITY = "com.alvelix.testtimechooser.alarms";

	public static final class Alarms {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/alarms");
	}
}
