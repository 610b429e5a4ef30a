/*
 * Exercises FoxLF's large-file screen against a provider registered under MediaStore's authority,
 * so FoxLF's own query, selection and sort order run over SQLite rows the tests insert. Each list
 * test creates sized files on external storage and indexes them with put, then opens the screen
 * and waits for the scan. It then checks the rows, the header totals, deletion through the confirm
 * dialog, and the empty state. A third case calls FoxLF.deleteRecursively directly.
 */
package com.ralrobex.memory.booster.pro.filesdevinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.animal.FoxLF;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** FoxLF over files indexed in MediaStore's Files table. */
@RunWith(RobolectricTestRunner.class)
public class LargeFilesTest {
    /**
     * 1048576 bytes. Sizes below are multiples of it, so 30 * MB is expected to show as 30.0 MB.
     */
    private static final long MB = 1 << 20;

    /** MediaStore's Files table: runs the query, selection and order it is given. */
    public static class MediaFiles extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so each provider instance starts with an
            // empty table.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, _display_name TEXT, title TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Passes projection, selection and order through unchanged, so the filter and sort
            // FoxLF asks for decide the rows.
            return db.query("files", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert("files", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Reports no rows removed and leaves the table as it is. The tests check deletion on
            // disk and through the media scanner instead.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Application app;
    private String root;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        root = Environment.getExternalStorageDirectory().getPath();
        // Routes content resolver calls on MediaStore URIs to MediaFiles.
        Robolectric.setupContentProvider(MediaFiles.class, MediaStore.AUTHORITY);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A file of that size on disk, indexed in the media store. */
    private File put(String path, long size) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength gives the file its size without the test writing its bytes.
            out.setLength(size);
        }
        ContentValues values = new ContentValues();
        values.put(FileColumns.DATA, path);
        values.put(FileColumns.SIZE, size);
        app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        return file;
    }

    /** Opens the screen as HomeFragment's menu and HorseBtF do, and waits out the scan. */
    private FoxLF open() {
        FoxLF activity = Robolectric.buildActivity(FoxLF.class, new Intent(app, FoxLF.class)).setup().get();
        // Two simulated seconds let the scan deliver its results to the list.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return activity;
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void confirm() {
        // Clicks the xk view of the most recently shown dialog, then runs the main-thread work
        // that click posted.
        ShadowDialog.getLatestDialog().findViewById(R.id.xk).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listsLargeFilesBySizeAndDeletesTheSelectedOne() throws Exception {
        File movie = put(root + "/Movies/trip.mp4", 30 * MB);
        File archive = put(root + "/Download/old.zip", 20 * MB);
        put(root + "/notes.txt", MB);
        put(app.getFilesDir() + "/private.iso", 40 * MB);
        put(root + "/gone.apk", 15 * MB).delete();
        // Left out of the list are notes.txt (1 MB), private.iso (in the app's files folder rather
        // than under external storage) and gone.apk (indexed but gone from disk). The two
        // remaining rows are ordered largest first.
        FoxLF activity = open();

        View screen = activity.findViewById(android.R.id.content);
        ListView list = activity.findViewById(R.id.ng);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("trip.mp4", text(row(list, 0), R.id.uc));
        assertEquals("old.zip", text(row(list, 1), R.id.uc));
        // The header adds 30 MB and 20 MB to give 50.0 MB over 2 files.
        assertEquals("50.0 MB  2 files", text(screen, R.id.p7) + " " + text(screen, R.id.p8) + text(screen, R.id.p9));

        // Selecting old.zip puts its 20 MB on the delete button.
        row(list, 1).performClick();
        assertEquals("Delete (20.0MB)", text(screen, R.id.p_));
        activity.findViewById(R.id.p_).performClick();
        confirm();

        assertFalse(archive.exists());
        assertTrue(movie.exists());
        // The deleted path goes to the media scanner, and the toast reports the 20.0MB freed.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(archive.getPath()));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("trip.mp4", text(row(list, 0), R.id.uc));
        assertEquals("20.0MB deleted", ShadowToast.getTextOfLatestToast());

        // a file that fails to delete (here gone meanwhile) is not counted as freed and keeps its row
        movie.delete();
        row(list, 0).performClick();
        activity.findViewById(R.id.p_).performClick();
        confirm();
        assertEquals(1, list.getAdapter().getCount());
        // After the failed delete, the totals stay at 30.0 MB for 1 file and the toast reports 0B
        // freed.
        assertEquals("30.0 MB  1 files", text(screen, R.id.p7) + " " + text(screen, R.id.p8) + text(screen, R.id.p9));
        assertEquals("0B deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingTheLastFileFromItsDetailLeavesTheEmptyState() throws Exception {
        // Exactly 10 MB (10485760 bytes) is listed and one byte less is not, so the size floor
        // includes 10 MB itself.
        File file = put(root + "/exactly-ten.bin", 10 * MB);
        put(root + "/just-under.bin", 10 * MB - 1);
        FoxLF activity = open();
        ListView list = activity.findViewById(R.id.ng);
        assertEquals(1, list.getAdapter().getCount());

        // A long click opens a dialog. Clicking xk on it and then on the dialog that follows
        // deletes the file.
        row(list, 0).performLongClick();
        confirm();
        confirm();

        assertFalse(file.exists());
        // With no rows left, nh is shown and the list and p5 are hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nh).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.p5).getVisibility());
    }

    @Test
    public void deleteRecursivelyRemovesAFolderTreeAndFailsOnAMissingPath() throws Exception {
        File top = new File(app.getCacheDir(), "tree");
        new File(top, "sub").mkdirs();
        new File(top, "sub/a").createNewFile();
        new File(top, "b").createNewFile();
        // Returns 0 once the whole tree, nested folder included, is removed, and -1 when the path
        // no longer exists.
        assertEquals(0, FoxLF.deleteRecursively(app, top.getPath()));
        assertFalse(top.exists());
        assertEquals(-1, FoxLF.deleteRecursively(app, top.getPath()));
    }
}
