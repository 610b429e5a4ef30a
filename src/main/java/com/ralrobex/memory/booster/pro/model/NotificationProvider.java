/*
 * Exposes the notification_table table in notificationlist.db at CONTENT_URI, following the same
 * pattern as BackupAppsProvider. Every operation uses the fixed table name, applies only the given
 * selection and ignores the URI path. No exception is logged: insert returns Uri.EMPTY, query
 * returns null, and update and delete return -1. Successful writes notify the caller's URI, which
 * query also sets on its cursors so that they refresh.
 */
package com.ralrobex.memory.booster.pro.model;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public final class NotificationProvider extends ContentProvider
{
	private static String authority = "com.ralrobex.memory.booster.pro.notificationlist";
	public static final Uri CONTENT_URI = Uri.parse("content://" + authority + "/notificationlist");

	private SQLiteOpenHelper dbHelper = null;

	@Override
	public final boolean onCreate()
	{
		dbHelper = new NotificationDbHelper(getContext());
		return true;
	}

	@Override
	public final Uri insert(Uri uri, ContentValues contentvalues)
	{
		Uri uRi = null;
		try
		{
			long insertedId = dbHelper.getWritableDatabase().insert("notification_table", null, contentvalues);
			if (insertedId != -1)
			{
				getContext().getContentResolver().notifyChange(uri, null);
			}
			// Built from CONTENT_URI with the new row id. When the insert fails, the id is -1 and
			// observers are not notified.
			uRi = Uri.parse(CONTENT_URI.toString() + "/" + insertedId);
		} catch (Exception exception)
		{
			uRi = Uri.EMPTY;
		}


		return uRi;
	}

	@Override
	public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		Cursor cursor = null;
		try
		{
			SQLiteDatabase sqlitedatabase = dbHelper.getReadableDatabase();
			SQLiteQueryBuilder sqlitequerybuilder = new SQLiteQueryBuilder();
			sqlitequerybuilder.setTables("notification_table");
			cursor = sqlitequerybuilder.query(sqlitedatabase, projection, selection, selectionArgs, null, null, sortOrder);
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		} catch (Exception exception)
		{
			// Failures are dropped without logging, so a null cursor is the only sign of an error.
			cursor = null;
		}
		return cursor;
	}

	@Override
	public final int update(Uri uri, ContentValues contentvalues, String selection, String[] selectionArgs)
	{
		int result = -1;
		try
		{
			int updatedRows = dbHelper.getWritableDatabase().update("notification_table", contentvalues, selection, selectionArgs);
			result = updatedRows;
			getContext().getContentResolver().notifyChange(uri, null);
		} catch (Exception exception)
		{
			result = -1;
		}
		return result;
	}

	@Override
	public final int delete(Uri uri, String selection, String[] selectionArgs)
	{
		// -1 marks a failure and stays distinct from zero rows deleted.
		int result = -1;
		try
		{
			int deletedRows = dbHelper.getWritableDatabase().delete("notification_table", selection, selectionArgs);
			result = deletedRows;
			getContext().getContentResolver().notifyChange(uri, null);
		} catch (Exception exception)
		{
			result = -1;
		}
		return result;
	}

	@Override
	public final String getType(Uri uri)
	{
		return null;
	}


	private final class NotificationDbHelper extends SQLiteOpenHelper
	{

		public NotificationDbHelper(Context context)
		{
			// Opens notificationlist.db at version 1; any higher version runs onUpgrade.
			super(context, "notificationlist.db", null, 1);
		}

		@Override
		public final void onCreate(SQLiteDatabase sqlitedatabase)
		{
			// One row per stored notification. AUTOINCREMENT keeps ids increasing even after rows
			// are deleted.
			sqlitedatabase.execSQL(
					"CREATE TABLE notification_table(_id INTEGER PRIMARY KEY AUTOINCREMENT,key TEXT, tag TEXT, nid INTEGER, title TEXT, des TEXT, pkg TEXT, time LONG, time_value TEXT );");
		}

		@Override
		public final void onUpgrade(SQLiteDatabase sqlitedatabase, int i, int j)
		{
			// An upgrade discards every stored notification and recreates an empty table.
			sqlitedatabase.execSQL("DROP TABLE IF EXISTS notification_table");
			onCreate(sqlitedatabase);
		}
	}
}
