/*
 * Drives HorseJC's junk scan and clean with a bound AgCS service and AsyncTasks run inline. The
 * first case creates cache files for the app and for an installed package, plus an APK in
 * Download. It checks the grouped rows and sizes, the checked total as items are toggled, which
 * files the clean removes, the hand-off to HorseBtF with the freed byte count, and a
 * CleanCompleteEvent posted on destroy. The second case checks that every figure reads zero when
 * nothing is found.
 */
package com.ralrobex.memory.booster.pro.junk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.animal.HorseBtF;
import com.ralrobex.memory.booster.pro.animal.HorseJC;
import com.ralrobex.memory.booster.pro.device.CleanUtils;
import com.ralrobex.memory.booster.pro.model2.CleanCompleteEvent;
import com.ralrobex.memory.booster.pro.ptoes.AgCS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/** The junk clean job, started as Apple's clean button starts it. */
@RunWith(RobolectricTestRunner.class)
public class JunkCleanTest {
    private Application app;
    private File storage;
    /**
     * Kept so a test can destroy the activity after its checks.
     */
    private ActivityController<HorseJC> controller;
    /**
     * Set by onEvent while the test is registered on the event bus.
     */
    private CleanCompleteEvent cleanComplete;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        storage = Environment.getExternalStorageDirectory();
        // Registering this instance's binder makes HorseJC's bindService to the AgCS component
        // connect to it.
        AgCS service = Robolectric.buildService(AgCS.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AgCS.class), service.onBind(null));
    }

    @Test
    public void listsJunkByGroupAndCleansWhatStaysChecked() throws IOException {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        // The installed package lets its external cache folder be listed under its package name.
        shadowOf(app.getPackageManager()).installPackage(game);
        File ownCache = write(new File(app.getCacheDir(), "pages.bin"), 3000);
        File gameCache = write(new File(storage, "Android/data/com.example.game/cache/img.bin"), 5000);
        File apk = write(new File(storage, "Download/old.apk"), 7000);

        HorseJC screen = open();
        ExpandableListView list = screen.findViewById(R.id.p0);
        // Cache Junk sums both caches, 5000 + 3000 = 8000 bytes. The game's cache is listed first
        // and the app's own second.
        assertEquals("Cache Junk " + CleanUtils.formatSize(8000), row(list, 0, -1));
        assertEquals("com.example.game " + CleanUtils.formatSize(5000), row(list, 0, 0));
        assertEquals("Memory Booster Pro " + CleanUtils.formatSize(3000), row(list, 0, 1));
        assertEquals("Residual Files 0B", row(list, 2, -1));
        assertEquals("old.apk " + CleanUtils.formatSize(7000), row(list, 3, 0));
        // Obsolete APKs start unchecked.
        assertEquals(CleanUtils.formatSizeParts(8000)[0], text(screen, R.id.ow));

        // Unchecking the app's own cache removes 3000 and checking the APK adds 7000: 8000 - 3000
        // + 7000 = 12000.
        click(list, 0, 1);
        click(list, 3, 0);
        assertEquals(CleanUtils.formatSizeParts(12000)[0], text(screen, R.id.ow));
        screen.findViewById(R.id.p2).performClick();
        // Five simulated seconds let the clean finish and start the result screen.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        // The unchecked own cache survives, while both checked items are removed.
        assertTrue(ownCache.exists());
        assertFalse(gameCache.exists());
        assertFalse(apk.exists());
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(HorseBtF.class.getName(), result.getComponent().getClassName());
        assertEquals(12000, result.getLongExtra("TOTAL_BOOSTED_MEMORY", -1));
        assertTrue(screen.isFinishing());
        // Because the test is registered only around destroy, the captured event is one posted
        // while the activity is destroyed.
        EventBus.getDefault().register(this);
        controller.destroy();
        EventBus.getDefault().unregister(this);
        assertNotNull(cleanComplete);
    }

    /**
     * The event bus finds this public method by its onEvent name and calls it for
     * CleanCompleteEvent posts while the test is registered.
     */
    public void onEvent(CleanCompleteEvent event) {
        cleanComplete = event;
    }

    @Test
    public void emptyScanShowsNothingToClean() {
        HorseJC screen = open();
        ExpandableListView list = screen.findViewById(R.id.p0);
        // With nothing found, the checked total reads 0B and the button still reads Clean.
        assertEquals("0B", text(screen, R.id.ow) + text(screen, R.id.ox));
        assertEquals("Clean", text(screen, R.id.p3));
        assertEquals(0, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("Cache Junk 0B", row(list, 0, -1));
        assertEquals("Obsolete APKs 0B", row(list, 3, -1));
    }

    private HorseJC open() {
        controller = Robolectric.buildActivity(HorseJC.class, new Intent(app, HorseJC.class)).setup();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return controller.get();
    }

    /** Title and size of a group row (child -1) or of a child row. */
    private static String row(ExpandableListView list, int group, int child) {
        View view = view(list, group, child);
        return ((TextView) view.findViewById(R.id.he)).getText() + " "
                + ((TextView) view.findViewById(R.id.uj)).getText();
    }

    private static void click(ExpandableListView list, int group, int child) {
        // Clicks the row's xd view, which toggles whether that item is counted and cleaned.
        view(list, group, child).findViewById(R.id.xd).performClick();
    }

    private static View view(ExpandableListView list, int group, int child) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Group views are built as expanded, and child views as not the last child.
        return child < 0 ? adapter.getGroupView(group, true, null, list)
                : adapter.getChildView(group, child, false, null, list);
    }

    private static String text(HorseJC screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Creates missing parent folders and writes size zero bytes, so the file has exactly that
     * length on disk.
     */
    static File write(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }
}
