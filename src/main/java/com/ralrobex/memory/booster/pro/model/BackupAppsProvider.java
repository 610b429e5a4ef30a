/*
 * Exposes the backupapps table in backupapp.db at CONTENT_URI, with the same query, insert, update
 * and delete pattern as AppsProvider. Each operation uses the fixed table name and ignores the URI
 * path. Errors are turned into values: Uri.EMPTY for insert, null for query and -1 for update and
 * delete. Only insert and query log their exceptions. A successful write notifies observers of the
 * URI the caller passed, which query registers on each cursor it returns.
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

public final class BackupAppsProvider extends ContentProvider
{
	private static String authority = "com.ralrobex.memory.booster.pro.backupapplist";
	public static final Uri CONTENT_URI = Uri.parse("content://" + authority + "/backupapplist");


	private SQLiteOpenHelper dbHelper = null;

	@Override
	public final boolean onCreate()
	{
		dbHelper = new BackupDbHelper(getContext());
		return true;
	}

	@Override
	public final Uri insert(Uri uri, ContentValues contentvalues)
	{
		Uri uRi = null;
		try
		{
			long insertedId = dbHelper.getWritableDatabase().insert("backupapps", null, contentvalues);
			if (insertedId != -1)
			{
				getContext().getContentResolver().notifyChange(uri, null);
			}
			// The row URI is built from CONTENT_URI, not from the caller's URI. A failed insert
			// gives a URI ending in "/-1".
			uRi = Uri.parse(CONTENT_URI.toString() + "/" + insertedId);
		} catch (Exception exception)
		{
			exception.printStackTrace();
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
			sqlitequerybuilder.setTables("backupapps");
			cursor = sqlitequerybuilder.query(sqlitedatabase, projection, selection, selectionArgs, null, null, sortOrder);
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		} catch (Exception exception)
		{
			// Exceptions are logged, and callers see only a null cursor.
			exception.printStackTrace();
			cursor = null;
		}
		return cursor;
	}

	@Override
	public final int update(Uri uri, ContentValues contentvalues, String selection, String[] selectionArgs)
	{
		// -1 on failure keeps errors apart from an update that matched zero rows.
		int result = -1;
		try
		{
			int updatedRows = dbHelper.getWritableDatabase().update("backupapps", contentvalues, selection, selectionArgs);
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
		int result = -1;
		try
		{
			int deletedRows = dbHelper.getWritableDatabase().delete("backupapps", selection, selectionArgs);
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


	private final class BackupDbHelper extends SQLiteOpenHelper
	{

		public BackupDbHelper(Context context)
		{
			// Opens backupapp.db at version 1; raising the version triggers onUpgrade.
			super(context, "backupapp.db", null, 1);
		}

		@Override
		public final void onCreate(SQLiteDatabase sqlitedatabase)
		{
			// Column names match those in AppListManager.Tables for the fields the two tables
			// share. AUTOINCREMENT keeps ids from being reused after rows are deleted.
			sqlitedatabase.execSQL(
					"CREATE TABLE backupapps(_id INTEGER PRIMARY KEY AUTOINCREMENT,APP_NAME TEXT, PACKAGE_NAME TEXT, APP_VERSION TEXT, APP_SIZE TEXT, APP_SIZE_VALUE LONG, APP_APK_PATH TEXT, APP_IMAGE TEXT, APP_LAST_MODI TEXT, APP_LAST_MODI_VALUE LONG );");
		}

		@Override
		public final void onUpgrade(SQLiteDatabase sqlitedatabase, int i, int j)
		{
			// An upgrade drops the table with all its rows and recreates it empty.
			sqlitedatabase.execSQL("DROP TABLE IF EXISTS " + "backupapps");
			onCreate(sqlitedatabase);
		}
	}
}
