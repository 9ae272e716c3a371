/*
 * Maps every content URI onto the one alarms table that AlarmSqlHelper opens, passing selection,
 * arguments and sort order straight to SQLite. Each insert, update and delete then announces the
 * change on the shared alarms URI, which is the URI each returned cursor watches.
 */
package com.alvelix.testtimechooser.model;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Serves AlarmContract.Alarms.CONTENT_URI over the alarms table. Every write notifies that URI,
 * and every query cursor watches it, so loaders and observers see each change.
 */
public class AlarmProvider extends ContentProvider
{
	private AlarmSqlHelper helper;

	@Override
	public boolean onCreate()
	{
		helper = new AlarmSqlHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		// The uri argument is not consulted, so a row URI such as .../alarms/7 still reads the
		// whole table unless the selection narrows it; a null projection returns every column.
		Cursor cur = helper.getReadableDatabase().query(AlarmSqlHelper.TABLE_ALARMS, projection, selection,
				selectionArgs, null, null, sortOrder);
		cur.setNotificationUri(getContext().getContentResolver(), AlarmContract.Alarms.CONTENT_URI);
		return cur;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		// The returned URI ends in the new row id, for example .../alarms/7; SQLiteDatabase.insert
		// gives -1 when the row cannot be stored.
		long id = helper.getWritableDatabase().insert(AlarmSqlHelper.TABLE_ALARMS, null, values);
		notifyChange();
		return ContentUris.withAppendedId(AlarmContract.Alarms.CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		int count = helper.getWritableDatabase().update(AlarmSqlHelper.TABLE_ALARMS, values, selection, selectionArgs);
		notifyChange();
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		// A null selection removes every row.
		int count = helper.getWritableDatabase().delete(AlarmSqlHelper.TABLE_ALARMS, selection, selectionArgs);
		notifyChange();
		return count;
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	private void notifyChange()
	{
		getContext().getContentResolver().notifyChange(AlarmContract.Alarms.CONTENT_URI, null);
	}
}
