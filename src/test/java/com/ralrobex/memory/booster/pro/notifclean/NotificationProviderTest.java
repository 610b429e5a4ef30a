/*
 * Checks how NotificationRecords and NotificationProvider store, read back and remove saved
 * notification rows, and how the provider reports bad requests. Rows are written through the
 * ContentResolver with the provider's column names and read back as ItemEntry objects. One test
 * swaps in a provider that serves a fixed cursor, to see that reading closes it.
 */
package com.ralrobex.memory.booster.pro.notifclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.ralrobex.memory.booster.pro.model.NotificationProvider;
import com.ralrobex.memory.booster.pro.notify.notification.ItemEntry;
import com.ralrobex.memory.booster.pro.notify.notification.NotificationRecords;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    @Test
    public void savedRowsReadBackNewestFirstAndAreDeletedByAppAndId() {
        // With no rows, queryNotifications returns null rather than an empty list.
        assertNull(NotificationRecords.queryNotifications(context));
        // The returned URI ends in the new row's id, 1 for the first row.
        assertEquals(NotificationProvider.CONTENT_URI + "/1", resolver.insert(NotificationProvider.CONTENT_URI, row("com.a", 7, 100)).toString());
        resolver.insert(NotificationProvider.CONTENT_URI, row("com.b", 7, 200));
        // Rows come back newest first by time, com.b at 200 ahead of com.a at 100; pkg maps to
        // packageName, nid to id, des to content and time to postTime.
        List<ItemEntry> saved = NotificationRecords.queryNotifications(context);
        assertEquals(2, saved.size());
        ItemEntry newest = saved.get(0);
        assertEquals("com.b", newest.packageName);
        assertEquals(7, newest.id);
        assertEquals("k-com.b", newest.key);
        assertEquals("title com.b", newest.title);
        assertEquals("text com.b", newest.content);
        assertEquals(200, newest.postTime);

        // Delete matches package and id together and reports whether a row went; the repeat finds
        // nothing.
        assertTrue(NotificationRecords.deleteNotification(context, "com.b", 7));
        assertFalse(NotificationRecords.deleteNotification(context, "com.b", 7));
        assertEquals("com.a", NotificationRecords.queryNotifications(context).get(0).packageName);
        NotificationRecords.clearNotifications(context);
        assertNull(NotificationRecords.queryNotifications(context));
    }

    @Test
    public void readingTheSavedRowsClosesTheCursor() {
        final MatrixCursor cursor = new MatrixCursor(new String[]{"key", "tag", "pkg", "nid", "title", "des", "time"});
        cursor.addRow(new Object[]{"k", null, "com.a", 7, "title", "text", 100L});
        // The authority's provider is replaced by one whose query always returns this cursor, so
        // the test can check it was closed after the rows were read.
        ShadowContentResolver.registerProviderInternal(NotificationProvider.CONTENT_URI.getAuthority(), new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return cursor; }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        assertEquals("com.a", NotificationRecords.queryNotifications(context).get(0).packageName);
        assertTrue(cursor.isClosed());
    }

    @Test
    public void faultsAreReportedAsTheCallersExpect() {
        ContentValues bad = new ContentValues();
        bad.put("no_such_column", 1);
        // A failed insert yields a URI ending in -1 and a failed update or delete returns -1,
        // while an update matching no row returns 0, so callers can tell failure from no match; a
        // failed query returns null.
        assertEquals(NotificationProvider.CONTENT_URI + "/-1", resolver.insert(NotificationProvider.CONTENT_URI, bad).toString());
        assertEquals(-1, resolver.update(NotificationProvider.CONTENT_URI, bad, null, null));
        assertEquals(0, resolver.update(NotificationProvider.CONTENT_URI, row("com.a", 1, 1), "nid = 99", null));
        assertEquals(-1, resolver.delete(NotificationProvider.CONTENT_URI, "no_such_column = 1", null));
        assertNull(resolver.query(NotificationProvider.CONTENT_URI, null, "no_such_column = 1", null, null));
    }

    /**
     * Builds a row in the provider's columns; key, title and text derive from the package so each
     * field can be checked.
     */
    private static ContentValues row(String pkg, int nid, long time) {
        ContentValues values = new ContentValues();
        values.put("key", "k-" + pkg);
        values.put("pkg", pkg);
        values.put("nid", nid);
        values.put("title", "title " + pkg);
        values.put("des", "text " + pkg);
        values.put("time", time);
        return values;
    }
}
