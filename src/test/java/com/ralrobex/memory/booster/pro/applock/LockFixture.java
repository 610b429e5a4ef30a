/*
 * Shared helpers for the Robolectric app lock tests, all static and stateless. addApp puts an app
 * row straight into the apps provider. allowUsageAccess flips the usage-stats app-op on the shadow
 * AppOpsManager. draw plays a touch gesture on a LockPatternView. listed and tapRow read and click
 * rows of the locker's list, and tapRow finds its position through listed. draw and tapRow both
 * end with idle, so work they post on the main looper has run before the caller asserts.
 */
package com.ralrobex.memory.booster.pro.applock;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.animal.BearSMg;
import com.ralrobex.memory.booster.pro.model.AppsProvider;

import haibison.android.lockpattern.widget.LockPatternView;

/** What the app lock tests share: app rows, usage access, a finger drawing a pattern. */
final class LockFixture {

    /**
     * Cells are numbered row * 3 + column: RIGHT runs along the top row and then down the right
     * column, and WRONG climbs the left column from the bottom and ends at the top middle.
     */
    static final int[] RIGHT = {0, 1, 2, 5, 8};
    static final int[] WRONG = {6, 3, 0, 1};

    static void addApp(Context context, String pkg, int locked, int uninstalled) {
        ContentValues values = new ContentValues();
        // The display name is the part after the last dot, so "com.example.chat" gives "chat"; a
        // name with no dot gives lastIndexOf -1, and the whole string is kept.
        values.put("APP_NAME", pkg.substring(pkg.lastIndexOf('.') + 1));
        values.put("PACKAGE_NAME", pkg);
        values.put("APP_TYPE", 1);
        values.put("APP_IS_LOCKED", locked);
        values.put("APP_IS_UNINSTALL", uninstalled);
        context.getContentResolver().insert(AppsProvider.CONTENT_URI, values);
    }

    static void allowUsageAccess(Context context, boolean allowed) {
        // The mode is set for this process's uid and package, and MODE_IGNORED stands for denied
        // access.
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags a finger over the cells (row * 3 + column) of a 300 px grid, as a user draws. */
    static void draw(LockPatternView view, int... cells) {
        // A 300 px square makes each cell 100 px, so cell centres fall at 50, 150 and 250.
        view.layout(0, 0, 300, 300);
        // Every event shares one timestamp, as down and move events of a single gesture.
        long time = SystemClock.uptimeMillis();
        // These are kept outside the loop so the final ACTION_UP lands on the last cell; with no
        // cells it goes to (0, 0) with no ACTION_DOWN before it.
        float x = 0;
        float y = 0;
        for (int i = 0; i < cells.length; i++) {
            // For example, cell 5 gives x = 5 % 3 * 100 + 50 = 250 and y = 5 / 3 * 100 + 50 = 150.
            x = cells[i] % 3 * 100 + 50;
            y = cells[i] / 3 * 100 + 50;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time,
                    i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the view's posted pattern callbacks run before the caller checks their effect.
        idle();
    }

    /** The package of each list position (null for a header), as the apps locker binds them. */
    static List<String> listed(BearSMg locker) {
        // App rows come back from getItem as a Cursor; anything else, such as a header, is
        // recorded as null.
        ListAdapter adapter = ((ListView) locker.findViewById(R.id.ng)).getAdapter();
        List<String> packages = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            packages.add(item instanceof Cursor ? ((Cursor) item).getString(
                    ((Cursor) item).getColumnIndexOrThrow("PACKAGE_NAME")) : null);
        }
        return packages;
    }

    /** Taps the row of the package (or the header at position 0 for null). */
    static void tapRow(BearSMg locker, String pkg) {
        ListView list = locker.findViewById(R.id.ng);
        // listed gives the adapter position, and indexOf(null) picks the first header.
        View row = list.getAdapter().getView(listed(locker).indexOf(pkg), null, list);
        // A header's clickable part is R.id.ur and an app row's is R.id.uk; the row itself is
        // clicked when that view has no listener.
        View toggle = row.findViewById(pkg == null ? R.id.ur : R.id.uk);
        (toggle.hasOnClickListeners() ? toggle : row).performClick();
        idle();
    }

    /**
     * Static helpers only, so no instances.
     */
    private LockFixture() {
    }
}
