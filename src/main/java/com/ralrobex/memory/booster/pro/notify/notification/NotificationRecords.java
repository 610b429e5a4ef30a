/*
 * Reads and deletes notification rows held by NotificationProvider. queryNotifications maps every
 * row, newest first by time, to an ItemEntry; deleteNotification removes rows by id and package;
 * clearNotifications removes every row.
 */
package com.ralrobex.memory.booster.pro.notify.notification;

import android.content.Context;
import android.database.Cursor;

import com.ralrobex.memory.booster.pro.model.NotificationProvider;

import java.util.ArrayList;
import java.util.List;

public final class NotificationRecords {

    public static List<ItemEntry> queryNotifications(Context context) {
        // The result is null, not an empty list, when context is null, the cursor is null or no
        // rows exist; callers such as AggregateNotifier check for both.
        List<ItemEntry> entries = null;
        if (context != null) {
            final Cursor cursor = context.getContentResolver().
                    query(NotificationProvider.CONTENT_URI, null,
                            null, null, "time DESC");
            if (cursor != null && cursor.moveToFirst()) {
                entries = new ArrayList<>();
                do {
                    ItemEntry entry = new ItemEntry();
                    // getColumnIndexOrThrow throws IllegalArgumentException if the provider lacks
                    // a column.
                    entry.key = cursor.getString(cursor.getColumnIndexOrThrow("key"));
                    entry.tag = cursor.getString(cursor.getColumnIndexOrThrow("tag"));
                    entry.packageName = cursor.getString(cursor.getColumnIndexOrThrow("pkg"));
                    entry.id = cursor.getInt(cursor.getColumnIndexOrThrow("nid"));
                    entry.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                    entry.content = cursor.getString(cursor.getColumnIndexOrThrow("des"));
                    entry.postTime = cursor.getLong(cursor.getColumnIndexOrThrow("time"));
                    entries.add(entry);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return entries;
    }

    public static boolean deleteNotification(Context context, String pkgName, int nid) {
        try {
            // The int id is concatenated directly and the package name is bound as an argument.
            // The method returns true only when at least one row was deleted; any exception gives
            // false.
            final String whereClause = "nid = " + nid
                    + " AND pkg = ?";
            if (context.getContentResolver().delete(NotificationProvider.CONTENT_URI,
                    whereClause, new String[]{pkgName}) > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void clearNotifications(Context context) {
        try {
            // A null where clause deletes every stored notification.
            context.getContentResolver().delete(NotificationProvider.CONTENT_URI, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
