/*
 * Robolectric tests of the boost flow: HorseBt measures background apps through MemoryUtils, kills
 * them and opens the HorseBtF result page with the freed total in an extra. The
 * MeasuringActivityManager shadow answers memory queries from a static pid-to-PSS map and records
 * every kill; setUp clears both and makes AsyncTask work run inline. process installs a package
 * and adds a cached running process with its memory; boost and resultPage start the activities and
 * advance the main looper. Tests then check the extra, the shown texts, the kill list and the
 * layout.
 */
package com.ralrobex.memory.booster.pro.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.basemodules.ad.AdStandIn;
import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.animal.HorseBt;
import com.ralrobex.memory.booster.pro.animal.HorseBtF;
import com.ralrobex.memory.booster.pro.device.CleanUtils;
import com.ralrobex.memory.booster.pro.device.MemoryUtils;
import com.ralrobex.memory.booster.pro.model.AppsProvider;
import com.ralrobex.memory.booster.pro.model2.BoostFinishedEvent;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Installs the measuring shadow for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoostTest.MeasuringActivityManager.class)
public class BoostTest {

    /**
     * Robolectric's ActivityManager has no getProcessMemoryInfo and keeps only the last package given to
     * killBackgroundProcesses: this shadow answers the PSS set per pid and keeps every kill.
     */
    @Implements(ActivityManager.class)
    public static class MeasuringActivityManager extends ShadowActivityManager {
        /**
         * Static because tests reach these through the class, not a shadow instance; setUp clears
         * them between tests.
         */
        static final Map<Integer, Integer> pssKb = new HashMap<>();
        static final List<String> killed = new ArrayList<>();

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            // One MemoryInfo per pid in the same order; a pid with no entry reports 0 kB.
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                Integer kb = pssKb.get(pids[i]);
                // The value is in kB, and the tests expect bytes back, so 20 * 1024 kB shows up as
                // 20L * 1024 * 1024.
                infos[i].otherPss = kb == null ? 0 : kb;
            }
            return infos;
        }

        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            killed.add(packageName);
            // Records the package, then delegates so the base shadow still handles the kill.
            super.killBackgroundProcesses(packageName);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
    private Activity boostScreen;
    /**
     * Counts BoostFinishedEvent deliveries while this test is registered.
     */
    private int boostFinishedEvents;

    public void onEvent(BoostFinishedEvent event) {
        boostFinishedEvents++;
    }

    @Before
    public void setUp() {
        MeasuringActivityManager.pssKb.clear();
        MeasuringActivityManager.killed.clear();
        // Background work runs at once; its result still comes through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A running process of an installed app (or not installed when flags < 0), holding pssKb of memory. */
    private void process(String pkg, int flags, int pssKb) {
        // A negative flags value leaves the package uninstalled, for a process whose app is gone.
        if (flags >= 0) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.flags = flags;
            info.applicationInfo.nonLocalizedLabel = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // Pids run 1000, 1001 and so on, one per call, so each maps to its own PSS entry.
        int pid = 1000 + processes.size();
        ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo(pkg, pid, new String[]{pkg});
        // Cached importance marks the process as running in the background.
        processInfo.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        processes.add(processInfo);
        MeasuringActivityManager.pssKb.put(pid, pssKb);
        // The whole list is set again on each call, so the manager sees every process added so
        // far.
        activityManager().setProcesses(processes);
    }

    private MeasuringActivityManager activityManager() {
        return Shadow.extract(app.getSystemService(Context.ACTIVITY_SERVICE));
    }

    /** Starts HorseBt as Apple's boost button does, lets it run, and returns the result page it opened. */
    private Intent boost() {
        // The screen is kept so tests can read the figure it shows.
        Activity boost = boostScreen = Robolectric.buildActivity(HorseBt.class, new Intent(app, HorseBt.class)).setup().get();
        // Three seconds of main-looper time let the boost finish and start the result page.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(boost.isFinishing());
        Intent result = shadowOf(boost).getNextStartedActivity();
        assertEquals(HorseBtF.class.getName(), result.getComponent().getClassName());
        return result;
    }

    private ActivityController<HorseBtF> resultPage(Intent intent) {
        ActivityController<HorseBtF> page = Robolectric.buildActivity(HorseBtF.class, intent).setup();
        // Five seconds let the result page's delayed work and layout finish.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        return page;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void boostKillsTheMeasuredBackgroundAppsAndShowsWhatItFreed() {
        // 20 + 40 + 4 + 8 + 24 + 6 = 102 MB in all.
        process("com.example.chat", 0, 20 * 1024);
        process("com.example.game", 0, 40 * 1024);
        process("com.example.maps", 0, 4 * 1024);
        process("com.example.mail", 0, 8 * 1024);
        process("com.example.music", 0, 24 * 1024);
        process("com.example.news", 0, 6 * 1024);

        Intent result = boost();

        assertEquals(102L * 1024 * 1024, result.getLongExtra("TOTAL_BOOSTED_MEMORY", 0));
        assertEquals(new HashSet<>(Arrays.asList("com.example.chat", "com.example.game", "com.example.maps",
                "com.example.mail", "com.example.music", "com.example.news")),
                new HashSet<>(MeasuringActivityManager.killed));
        // The boost screen shows a space before MB, while the result page at R.id.qr does not.
        assertEquals("102.0 MB", ((TextView) boostScreen.findViewById(R.id.a33)).getText().toString());
        ActivityController<HorseBtF> page = resultPage(result);
        assertEquals("102.0MB", ((TextView) page.get().findViewById(R.id.qr)).getText().toString());
        // the next actions follow the figure on the first result page of a run
        assertEquals(View.VISIBLE, page.get().findViewById(R.id.o3).getVisibility());
        // the header and every row of the list are laid out within the screen
        ListView list = page.get().findViewById(R.id.nu);
        // A child for every item means the header and all rows fit on the 360 x 640 dp screen set
        // by the qualifiers.
        assertEquals(list.getCount(), list.getChildCount());
        assertTrue(list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight());
        // Registers only around destroy, so the count covers just the event sent when the page
        // closes.
        EventBus.getDefault().register(this);
        page.destroy();
        EventBus.getDefault().unregister(this);
        assertEquals(1, boostFinishedEvents);
    }

    @Test
    public void backgroundAppsAreOtherUserAppsNotOnTheWhitelist() {
        ContentValues white = new ContentValues();
        white.put("APP_NAME", "Notes");
        white.put("PACKAGE_NAME", "com.example.notes");
        white.put("IS_CLEAN_WHITE", 1);
        app.getContentResolver().insert(AppsProvider.CONTENT_URI, white);
        // Of these processes only chat counts: the app's own package is left out, Notes is
        // whitelisted, the phone app has FLAG_SYSTEM, the removed package is not installed and the
        // idle one holds 0 kB.
        process(app.getPackageName(), 0, 30 * 1024);
        process("com.example.chat", 0, 20 * 1024);
        process("com.example.notes", 0, 10 * 1024);
        process("com.android.phone", ApplicationInfo.FLAG_SYSTEM, 8 * 1024);
        process("com.example.removed", -1, 6 * 1024);
        process("com.example.idle", 0, 0);

        Map<String, Long> expected = new HashMap<>();
        expected.put("com.example.chat", 20L * 1024 * 1024);
        assertEquals(expected, MemoryUtils.getBackgroundAppMemory(app, null));
    }

    @Test
    public void withFewProcessesTheRunningServicesAreMeasured() {
        // Only two processes run, and each has a service with the same pid, so both apps are
        // measured through their services.
        process("com.example.chat", 0, 20 * 1024);
        process("com.example.game", 0, 40 * 1024);
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
            service.service = new ComponentName(p.processName, p.processName + ".SyncService");
            service.pid = p.pid;
            services.add(service);
        }
        activityManager().setServices(services);

        Map<String, Long> expected = new HashMap<>();
        expected.put("com.example.chat", 20L * 1024 * 1024);
        expected.put("com.example.game", 40L * 1024 * 1024);
        assertEquals(expected, MemoryUtils.getBackgroundAppMemory(app, null));
    }

    @Test
    public void nothingToBoostOpensTheResultWithNothingFreed() {
        // With no processes the extra is 0; -1 as the default tells a missing extra apart from
        // nothing freed.
        Intent result = boost();
        assertEquals(0L, result.getLongExtra("TOTAL_BOOSTED_MEMORY", -1));
        // with ads filling, the lock screen promo is offered, but this page's layout has no guide for it
        AdStandIn.fill = true;
        try {
            HorseBtF page = resultPage(result).get();
            // With nothing freed, R.id.qs shows string iq.
            assertEquals(app.getString(R.string.iq), ((TextView) page.findViewById(R.id.qs)).getText().toString());
            assertEquals(View.VISIBLE, page.findViewById(R.id.o3).getVisibility());
        } finally {
            AdStandIn.fill = false;
        }

        // Within a minute of a boost the apps are neither measured nor killed again.
        for (int i = 0; i < 6; i++) {
            // Six apps of 20 MB each would be freed by a boost that is not blocked.
            process("com.example.app" + i, 0, 20 * 1024);
        }
        // A shortcut boost recorded just now puts the next boost within the one-minute window, so
        // it frees 0 and kills nothing.
        CleanUtils.saveLastShortcutBoostCleanTime(app, System.currentTimeMillis());
        assertEquals(0L, boost().getLongExtra("TOTAL_BOOSTED_MEMORY", -1));
        assertTrue(MeasuringActivityManager.killed.isEmpty());
    }
}
