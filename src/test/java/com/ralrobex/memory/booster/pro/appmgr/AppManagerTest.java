/*
 * Robolectric tests that drive the app manager screen BearMg through its views and check the
 * results in the list, the backup provider and the backup directory. setUp clears the
 * AppListManager singleton and installs three packages, each backed by an apk file in the cache
 * directory. Every test starts with startAndScan: it starts the activity, subscribes to
 * AppListChangedEvent and triggers a rescan. Backups and reloads finish asynchronously, so each
 * step waits with waitUntil until the result text or the hidden progress view R.id.pa shows it is
 * done. Rows are read back through rowViews, row and text, which build adapter views.
 */
package com.ralrobex.memory.booster.pro.appmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.animal.BearBH;
import com.ralrobex.memory.booster.pro.animal.BearMg;
import com.ralrobex.memory.booster.pro.apps.AppHelper;
import com.ralrobex.memory.booster.pro.event.AppListChangedEvent;
import com.ralrobex.memory.booster.pro.model.AppListManager;
import com.ralrobex.memory.booster.pro.model.AppsProvider;
import com.ralrobex.memory.booster.pro.model.BackupAppsProvider;
import com.ralrobex.memory.booster.pro.ptoer.NiUR;

import com.flipboard.bottomsheet.BottomSheetLayout;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs each test in a Robolectric Android environment.
 */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {
    private Application app;
    /**
     * Kept so tearDown can destroy whichever activity is current; the sort test replaces it after
     * destroying the first one.
     */
    private ActivityController<BearMg> controller;
    /**
     * Written by the EventBus callback and read by the waitUntil conditions; tests clear it before
     * a rescan so they wait for that rescan's event.
     */
    private volatile boolean listChanged;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears the static AppListManager instance so each test builds a fresh one and listeners
        // or lists left by an earlier test do not carry over.
        Field instance = AppListManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        File apk = new File(app.getCacheDir(), "notes.apk");
        // The resource apk holds real bytes, which is why Notes is listed at 613B while the other
        // apks are zero-filled files of 700 and 900 bytes.
        try (InputStream in = getClass().getResourceAsStream("notes.apk")) {
            Files.copy(in, apk.toPath());
        }
        // The last-modified times 3, 1 and 2 million ms set the default order after the app
        // itself: Notes, Zeta, Alpha, newest first.
        install("com.example.notes", "Notes", "2.1", apk, 3_000_000L);
        install("com.example.alpha", "Alpha", "1.0", file("alpha.apk", 700), 1_000_000L);
        install("com.example.zeta", "Zeta", "3.0", file("zeta.apk", 900), 2_000_000L);
    }

    @After
    public void tearDown() {
        // Registration happens in startAndScan, so every test that reaches it is unsubscribed
        // here.
        EventBus.getDefault().unregister(this);
        if (controller != null) {
            // Stops the activity that is current at the end of the test, which for the sort test
            // is the one it recreated.
            controller.pause().stop().destroy();
        }
    }

    /**
     * EventBus delivers methods named onEventMainThread on the main thread; setting the flag lets
     * waitUntil tell that the scan announced a changed list.
     */
    public void onEventMainThread(AppListChangedEvent event) {
        listChanged = true;
    }

    @Test
    public void appManagerListsBacksUpAndFollowsPackageChanges() throws Exception {
        BearMg activity = startAndScan();
        String self = app.getString(R.string.app_name);
        // rows skips header views; the app's own entry comes first, then the installed apps newest
        // first.
        assertEquals(Arrays.asList(self, "Notes", "Zeta", "Alpha"), rows(activity));
        assertEquals(Arrays.asList("613B", "900B", "700B"), Arrays.asList(text(row(activity, "Notes"), R.id.uj),
                text(row(activity, "Zeta"), R.id.uj), text(row(activity, "Alpha"), R.id.uj)));

        // Nothing selected: the bottom bar is hidden and its backup button does nothing.
        View backupButton = activity.findViewById(R.id.uh);
        assertEquals(View.GONE, activity.findViewById(R.id.ud).getVisibility());
        backupButton.performClick();
        assertFalse(((BottomSheetLayout) activity.findViewById(R.id.nm)).isSheetShowing());

        // A tap on Notes opens its options (open, uninstall, back up); the last one backs it up.
        backUpFromOptions(activity, "Notes");
        // The success text is string cx, then "(", string jv and ":1" for one app backed up; a run
        // with no failures closes with ")", while the multi-backup test adds "/", string ge and
        // the failure count.
        String done = app.getString(R.string.cx) + "(" + app.getString(R.string.jv) + ":1";
        // The backup runs off the main thread, so the test polls until the sheet shows R.id.u8.
        waitUntil(() -> result(activity) != null);
        assertEquals(done + ")", result(activity));

        // The copy is named after the label and version, Notes and 2.1.
        File copy = new File(AppHelper.getBackupDirectory(), "Notes_2.1.apk");
        // The copy must match the source apk byte for byte.
        assertTrue(Arrays.equals(Files.readAllBytes(new File(app.getCacheDir(), "notes.apk").toPath()),
                Files.readAllBytes(copy.toPath())));
        try (Cursor c = app.getContentResolver().query(BackupAppsProvider.CONTENT_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("com.example.notes", c.getString(c.getColumnIndexOrThrow("PACKAGE_NAME")));
            assertEquals(copy.getAbsolutePath(), c.getString(c.getColumnIndexOrThrow("APP_APK_PATH")));
            assertEquals(1, c.getCount());
        }

        // The sheet's button opens the backup history, which lists the copy.
        activity.findViewById(R.id.ub).performClick();
        // Takes the intent that the sheet's R.id.ub click started and opens the history screen
        // with it.
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(BearBH.class.getName(), history.getComponent().getClassName());
        ActivityController<BearBH> bh = Robolectric.buildActivity(BearBH.class, history).setup();
        ListView backups = bh.get().findViewById(R.id.ng);
        assertEquals(1, backups.getAdapter().getCount());
        View backupRow = backups.getAdapter().getView(0, null, backups);
        assertEquals("Notes", text(backupRow, R.id.uc));
        // The version is shown with a V prefix.
        assertEquals("V2.1", text(backupRow, R.id.mx));
        // a tap on the backup installs it
        backups.performItemClick(backupRow, 0, 0);
        Intent install = shadowOf(bh.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(copy), install.getData());
        // The tap asks the system to view the copied file as an Android package, with the file Uri
        // and the apk MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
        bh.pause().stop().destroy();

        // Back in the list, Notes carries the backed-up mark.
        waitUntil(() -> activity.findViewById(R.id.pa).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, row(activity, "Notes").findViewById(R.id.ui).getVisibility());
        assertEquals(View.GONE, row(activity, "Zeta").findViewById(R.id.ui).getVisibility());

        // Installs and removals reach the list through NiUR.
        install("com.example.beta", "Beta", "1.5", file("beta.apk", 800), 4_000_000L);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.beta");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.zeta");
        // The removal drops Zeta from the list.
        assertEquals(Arrays.asList(self, "Beta", "Notes", "Alpha"), rows(activity));

        // A search narrows the list; clearing it lists the installed apps again, without Zeta.
        EditText search = activity.findViewById(R.id.no);
        search.setText("al");
        assertEquals(Arrays.asList("Alpha"), rows(activity));
        search.setText("");
        // Clearing the search reloads the list, which still leaves out the removed Zeta.
        assertEquals(Arrays.asList(self, "Beta", "Notes", "Alpha"), rows(activity));
    }

    @Test
    public void eachSortOrderReordersTheListAndIsKeptForNextTime() throws Exception {
        BearMg activity = startAndScan();
        String self = app.getString(R.string.app_name);
        // options[i] and orders[i] pair up by index. With sizes Notes 613, Alpha 700 and Zeta 900
        // bytes and times Alpha 1, Zeta 2 and Notes 3 million ms, the pairs are name ascending,
        // name descending, size ascending, size descending, time ascending and time descending.
        int[] options = {R.id.a2n, R.id.a2p, R.id.a2r, R.id.a2t, R.id.a2v, R.id.a2x};
        String[][] orders = {{"Alpha", "Notes", "Zeta"}, {"Zeta", "Notes", "Alpha"}, {"Notes", "Alpha", "Zeta"},
                {"Zeta", "Alpha", "Notes"}, {"Alpha", "Zeta", "Notes"}, {"Notes", "Zeta", "Alpha"}};
        // Index 1 (name descending) is applied last, so it is the order the restarted screen must
        // still use.
        for (int i : new int[]{5, 4, 3, 2, 0, 1}) {
            // Menu item a5i opens the sort dialog each time round.
            shadowOf(activity).clickMenuItem(R.id.a5i);
            ShadowDialog.getLatestDialog().findViewById(options[i]).performClick();
            List<String> expected = new ArrayList<>(Arrays.asList(orders[i]));
            // The app itself stays first whatever the order.
            expected.add(0, self);
            assertEquals(expected, rows(activity));
        }

        // The app itself stays ahead of user apps; a system app comes after them.
        ContentValues system = new ContentValues();
        system.put("APP_TYPE", 2);
        // Writes the type straight to the provider so Alpha reads as a system app in the next
        // scan.
        app.getContentResolver().update(AppsProvider.CONTENT_URI, system, "PACKAGE_NAME = ?", new String[]{"com.example.alpha"});
        // a second rescan keeps one listener on the app list, which leaves with the screen
        listChanged = false;
        shadowOf(activity).clickMenuItem(R.id.a5j);
        waitUntil(() -> listChanged && activity.findViewById(R.id.pa).getVisibility() == View.GONE);
        // After two scans the manager still holds exactly one listener.
        assertEquals(1, AppListManager.getInstance(app).listeners.size());
        controller.pause().stop().destroy();
        // Destroying the screen removes its listener.
        assertTrue(AppListManager.getInstance(app).listeners.isEmpty());
        controller = Robolectric.buildActivity(BearMg.class, new Intent(app, BearMg.class)).setup();
        BearMg again = controller.get();
        waitUntil(() -> again.findViewById(R.id.pa).getVisibility() == View.GONE);
        // Zeta, Notes, Alpha is the kept name-descending order, with the system app Alpha last.
        assertEquals(Arrays.asList(self, "Zeta", "Notes", "Alpha"), rows(again));
        shadowOf(again).clickMenuItem(R.id.a5i);
        ImageView checked = ShadowDialog.getLatestDialog().findViewById(R.id.a2q);
        // In the reopened dialog the R.id.a2q image is built from drawable is, which marks the
        // kept choice.
        assertEquals(R.drawable.is, shadowOf(checked.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void backingUpSeveralCountsFailuresAndReusesEarlierCopies() throws Exception {
        BearMg activity = startAndScan();
        // Deleting Zeta's apk makes its backup fail while Notes still succeeds.
        new File(app.getCacheDir(), "zeta.apk").delete();
        for (String name : new String[]{"Notes", "Zeta"}) {
            // Long presses select both rows at once.
            row(activity, name).performLongClick();
        }
        ShadowLooper.idleMainLooper();
        // The bar shows string e5 with "2" for the selected count, and 613 + 900 = 1513 bytes,
        // which is about 1.48 KB and is shown as 1.5KB.
        assertEquals(app.getString(R.string.e5, "2") + ", 1.5KB", text(activity.findViewById(R.id.ud), R.id.ue));
        activity.findViewById(R.id.uh).performClick();
        String done = app.getString(R.string.cx) + "(" + app.getString(R.string.jv) + ":1";
        waitUntil(() -> result(activity) != null);
        // One success and one failure, string ge with ":1".
        assertEquals(done + "/" + app.getString(R.string.ge) + ":1)", result(activity));

        // Backing Notes up again reuses the copy and records it once.
        activity.findViewById(R.id.tv).performClick();
        waitUntil(() -> activity.findViewById(R.id.pa).getVisibility() == View.GONE);
        backUpFromOptions(activity, "Notes");
        // Waits for the exact success text, since the earlier text with a failure may still be on
        // the sheet.
        waitUntil(() -> (done + ")").equals(result(activity)));
        try (Cursor c = app.getContentResolver().query(BackupAppsProvider.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
        // The second backup overwrites or reuses the one file and leaves a single provider row.
        assertEquals(1, new File(AppHelper.getBackupDirectory()).list().length);
    }

    /**
     * Registers for events only after setup, then uses menu item a5j to force a scan and waits for
     * both its event and the hidden progress view.
     */
    private BearMg startAndScan() throws Exception {
        controller = Robolectric.buildActivity(BearMg.class, new Intent(app, BearMg.class)).setup();
        BearMg activity = controller.get();
        EventBus.getDefault().register(this);
        shadowOf(activity).clickMenuItem(R.id.a5j);
        waitUntil(() -> listChanged && activity.findViewById(R.id.pa).getVisibility() == View.GONE);
        return activity;
    }

    /**
     * The row's R.id.uk opens a dialog whose R.id.a2m holds three options; the third is the
     * backup.
     */
    private static void backUpFromOptions(BearMg activity, String name) {
        row(activity, name).findViewById(R.id.uk).performClick();
        ShadowLooper.idleMainLooper();
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.a2m);
        assertEquals(3, items.getChildCount());
        items.getChildAt(2).performClick();
    }

    /**
     * The apk's last-modified time is what the time sorts use, and sourceDir points the package at
     * that file so its size and bytes can be read.
     */
    private void install(String pkg, String label, String version, File apk, long modified) {
        apk.setLastModified(modified);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Writes size zero bytes, so the file's length is exactly size.
     */
    private File file(String name, int size) throws Exception {
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    /** Robolectric registers manifest receivers without their data schemes, so NiUR gets the intent directly. */
    private void broadcast(String action, String pkg) throws Exception {
        new NiUR().onReceive(app, new Intent(action, Uri.parse("package:" + pkg)));
        // Runs 300 ms of main-looper time so delayed work from the receiver runs, then waits for
        // the list to finish reloading.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        BearMg activity = controller.get();
        waitUntil(() -> activity.findViewById(R.id.pa).getVisibility() == View.GONE);
    }

    /**
     * Each pass drains the main looper, checks the condition and sleeps 5 ms so background threads
     * can progress; it fails with "timed out" after 60 s of wall-clock time.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /** The backup result, once the sheet shows it. */
    private static String result(BearMg activity) {
        View text = activity.findViewById(R.id.u8);
        return text != null && text.isShown() ? ((TextView) text).getText().toString() : null;
    }

    private static List<View> rowViews(BearMg activity) {
        ListView list = activity.findViewById(R.id.nq);
        List<View> views = new ArrayList<>();
        // Starts after the header views; each row is built fresh with no view to reuse.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            views.add(list.getAdapter().getView(i, null, list));
        }
        return views;
    }

    private static List<String> rows(BearMg activity) {
        List<String> names = new ArrayList<>();
        for (View v : rowViews(activity)) {
            names.add(text(v, R.id.uc));
        }
        return names;
    }

    /**
     * Fails with the missing name as the message when no row carries that label.
     */
    private static View row(BearMg activity, String name) {
        for (View v : rowViews(activity)) {
            if (name.equals(text(v, R.id.uc))) {
                return v;
            }
        }
        throw new AssertionError(name);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
