/*
 * Exposes the applist table of AppListDbHelper's database at CONTENT_URI. Every operation ignores
 * the URI path and acts on the whole table, filtered only by the given selection. Failures are
 * caught and turned into return values: -1 for delete, Uri.EMPTY for insert, null for query and 0
 * for update. Writes notify the given URI, which query also sets on its cursors, so observing
 * cursors see changes.
 */
package com.ralrobex.memory.booster.pro.model;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class AppsProvider extends ContentProvider
{
	public static String authority = "com.ralrobex.memory.booster.pro.model.applist";
	public static final Uri CONTENT_URI = Uri.parse("content://" + authority + "/applist");


	private SQLiteOpenHelper dbHelper;

	@Override
	public boolean onCreate()
	{
		// The helper only opens its database when getReadableDatabase or getWritableDatabase is
		// first called.
		dbHelper = new AppListManager.AppListDbHelper(getContext());
		return false;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		int deleted = 0;
		try
		{
			// Any failure, including a bad selection, is reported as -1, so it differs from zero
			// rows deleted.
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			deleted = db.delete(AppListManager.AppListDbHelper.APP_LIST_TABLE_NAME, selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
		} catch (Exception e)
		{
			e.printStackTrace();
			deleted = -1;
		}
		return deleted;
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues)
	{
		Uri insertUri = Uri.EMPTY;
		try
		{
			long id = dbHelper.getWritableDatabase()
					.insert(AppListManager.AppListDbHelper.APP_LIST_TABLE_NAME, null, initialValues);
			// An id of -1 means the row was not inserted, so observers are not told, although the
			// returned URI still ends in "/-1".
			if (id != -1)
			{
				getContext().getContentResolver().notifyChange(uri, null);
			}
			insertUri = Uri.parse(uri + "/" + id);
		} catch (Exception e)
		{
			e.printStackTrace();
			insertUri = Uri.EMPTY;
		}
		return insertUri;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		Cursor c = null;
		try
		{
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(AppListManager.AppListDbHelper.APP_LIST_TABLE_NAME);

			c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
			// Registers the cursor on the caller's URI, so the notifyChange calls in the write
			// methods reach it.
			c.setNotificationUri(getContext().getContentResolver(), uri);
		} catch (Exception e)
		{
			e.printStackTrace();
			c = null;
		}

		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		int updated = 0;
		try
		{
			updated = dbHelper.getWritableDatabase().update(AppListManager.AppListDbHelper.APP_LIST_TABLE_NAME,
					values, selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
		} catch (Exception e)
		{
			e.printStackTrace();
			// A failed update returns 0, the same value as a selection that matched no rows.
			updated = 0;
		}
		return updated;
	}
}
