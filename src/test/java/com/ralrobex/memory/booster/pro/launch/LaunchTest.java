/*
 * Drives the launch and home screens through Robolectric: the terms gate in SheepGd, the buttons,
 * rings and side menu in Panda, the update dialog, the optional ad item in the home toolbar, the
 * score bands, and Picasso's loading of app icons. Screens are built with buildActivity, taps are
 * simulated, and each started screen is read off the shadow's queue of started intents. Delayed
 * work runs by moving the main looper's clock with idle.
 */
package com.ralrobex.memory.booster.pro.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toolbar;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.animal.BearMg;
import com.ralrobex.memory.booster.pro.animal.BearSMg;
import com.ralrobex.memory.booster.pro.animal.FoxLF;
import com.ralrobex.memory.booster.pro.animal.HorseBt;
import com.ralrobex.memory.booster.pro.animal.HorseBtF;
import com.ralrobex.memory.booster.pro.animal.HorseCC;
import com.ralrobex.memory.booster.pro.animal.HorseJC;
import com.ralrobex.memory.booster.pro.animal.Panda;
import com.ralrobex.memory.booster.pro.animal.SheepDI;
import com.ralrobex.memory.booster.pro.animal.SheepGd;
import com.ralrobex.memory.booster.pro.animal.SheepSet;
import com.ralrobex.memory.booster.pro.animal.TigerGd;
import com.ralrobex.memory.booster.pro.device.AppDialogs;
import com.ralrobex.memory.booster.pro.device.CleanUtils;
import com.ralrobex.memory.booster.pro.device.MemoryUtils;
import com.ralrobex.memory.booster.pro.fruit.Apple;
import com.ralrobex.memory.booster.pro.fruit.HomeFragment;

import com.fw.basemodules.ad.AdStandIn;
import com.fw.basemodules.model.VersionInfo;
import com.ralrobex.memory.booster.pro.traffic.CustomAlertDialog;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void tasksRunInTurn() {
        // Background tasks run when started; their results come on the main looper as usual.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void animationsEnd() {
        // nineoldandroids keeps running animations in a static list that outlives the test's
        // looper; left unfinished, they stall the animations of the tests that follow.
        idle(10);
    }

    @Test
    public void firstRunShowsTermsAndAcceptingOpensHomeThenLaterRunsGoStraightThere() {
        // Each test starts with fresh shared preferences, so this build is a first run: the terms
        // are shown and nothing is started yet.
        Activity launch = Robolectric.buildActivity(SheepGd.class).setup().get();
        TextView terms = launch.findViewById(R.id.mv);
        assertTrue(terms.getText().toString().contains(app.getString(R.string.jz)));
        assertNull(shadowOf(launch).getNextStartedActivity());

        // Accepting starts Panda and finishes the launch screen, so the terms are not left on the
        // back stack.
        launch.findViewById(R.id.op).performClick();
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(Panda.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());

        // Panda is built from the very intent that was started; its two panes hold Apple and
        // HomeFragment.
        Panda panda = Robolectric.buildActivity(Panda.class, next).setup().get();
        assertTrue(panda.getSupportFragmentManager().findFragmentById(R.id.panda_content) instanceof Apple);
        assertTrue(panda.getSupportFragmentManager().findFragmentById(R.id.panda_menu) instanceof HomeFragment);

        // The acceptance persists within the test, so a second launch forwards to Panda and
        // finishes at once.
        Activity second = Robolectric.buildActivity(SheepGd.class).setup().get();
        assertEquals(Panda.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertTrue(second.isFinishing());
    }

    @Test
    public void untickedTermsBoxBlocksProceedingUntilTickedAgain() {
        Activity launch = Robolectric.buildActivity(SheepGd.class).setup().get();
        // The first m9 click turns the box off; op then refuses, shows the gq toast and leaves
        // SP_FIRST_TIME_INSTALL_LAUNCHER false in deepclearclean.
        launch.findViewById(R.id.m9).performClick();
        launch.findViewById(R.id.op).performClick();
        assertNull(shadowOf(launch).getNextStartedActivity());
        assertEquals(app.getString(R.string.gq), ShadowToast.getTextOfLatestToast());
        assertFalse(app.getSharedPreferences("deepclearclean", 0).getBoolean("SP_FIRST_TIME_INSTALL_LAUNCHER", false));

        launch.findViewById(R.id.m9).performClick();
        launch.findViewById(R.id.op).performClick();
        assertEquals(Panda.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachHomeButtonStartsItsScreen() {
        ActivityController<Panda> home = Robolectric.buildActivity(Panda.class).setup();
        Panda panda = home.get();
        // Runs three seconds of Panda's queued work before any tap.
        idle(3);
        // Buttons and screens pair by index; getNextStartedActivity removes the intent it returns,
        // so each check sees only the start its own click caused.
        int[] appleButtons = {R.id.yn, R.id.yq, R.id.ys, R.id.yu};
        Class<?>[] appleScreens = {HorseJC.class, HorseBt.class, BearMg.class, BearSMg.class};
        for (int i = 0; i < appleButtons.length; i++) {
            panda.findViewById(appleButtons[i]).performClick();
            assertStarted(panda, appleScreens[i]);
        }
        // The big boost button scans, then opens the boost result once the score has settled.
        panda.findViewById(R.id.yb).performClick();
        idle(10);
        assertStarted(panda, HorseBtF.class);
        // a tap on either ring (down, move, up) opens its screen once
        int[] rings = {R.id.yl, R.id.yi};
        Class<?>[] ringScreens = {HorseJC.class, HorseBt.class};
        for (int i = 0; i < rings.length; i++) {
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
                // MotionEvent.obtain(downTime 0, eventTime 0, action, x 1, y 1, meta 0) gives a
                // press, drag and release at one point.
                panda.findViewById(rings[i]).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
            }
            assertStarted(panda, ringScreens[i]);
            assertNull(shadowOf(panda).getNextStartedActivity());
        }

        int[] menuItems = {R.id.a3u, R.id.a3m, R.id.a3o, R.id.a3q, R.id.a3r};
        Class<?>[] menuScreens = {SheepSet.class, HorseCC.class, TigerGd.class, SheepDI.class, FoxLF.class};
        for (int i = 0; i < menuItems.length; i++) {
            // The menu is reopened before each item because picking one closes it; a3u being shown
            // confirms it is open.
            panda.findViewById(R.id.panda_menu_button).performClick();
            assertTrue(panda.findViewById(R.id.a3u).isShown());
            panda.findViewById(menuItems[i]).performClick();
            assertFalse(panda.findViewById(R.id.panda_menu).isShown());
            // The screen starts after a short delay, so the clock moves one second before the
            // check.
            idle(1);
            assertStarted(panda, menuScreens[i]);
        }
        // leaving the screen before the short delay opens nothing
        panda.findViewById(R.id.panda_menu_button).performClick();
        panda.findViewById(R.id.a3r).performClick();
        home.pause().stop().destroy();
        idle(1);
        // Idling after destroy gives any still-queued start the chance to fire before this check.
        assertNull(shadowOf(panda).getNextStartedActivity());
    }

    @Test
    public void updateDialogInstallsFromItsInstallButtonAndClosesOnCancel() {
        // A bare Activity hosts the dialog, so whatever it starts is read from that activity's
        // shadow.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VersionInfo info = new VersionInfo();
        info.versionName = "2.0";
        info.cancelText = "Later";
        SharedPreferences prefs = app.getSharedPreferences("deepclearclean", 0);
        File apk = new File(app.getCacheDir(), "update.apk");
        CustomAlertDialog dialog = AppDialogs.create(activity).showUpdateDialog(info, prefs, apk);
        // v8 closes the dialog, sets UPDATE_DIALOG_IS_UPDATED in the preferences passed in, and
        // starts an intent with the APK MIME type.
        dialog.findViewById(R.id.v8).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(prefs.getBoolean("UPDATE_DIALOG_IS_UPDATED", false));
        assertEquals("application/vnd.android.package-archive", shadowOf(activity).getNextStartedActivity().getType());
        // A new dialog is needed because the first was dismissed; v_ only has to close it.
        dialog = AppDialogs.create(activity).showUpdateDialog(info, prefs, apk);
        dialog.findViewById(R.id.v_).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void homeHeaderMenuTakesTheEggsAdOnlyWhenOneShows() {
        Panda noAd = Robolectric.buildActivity(Panda.class).setup().get();
        idle(1);
        // With no ad the item with id 1 is absent, not merely hidden.
        assertNull(((Toolbar) noAd.findViewById(R.id.mu)).getMenu().findItem(1));
        // fill is a static field that outlives this test, so the finally block puts it back to
        // false for the tests after it.
        AdStandIn.fill = true;
        try {
            Panda panda = Robolectric.buildActivity(Panda.class).setup().get();
            idle(1);
            assertTrue(((Toolbar) panda.findViewById(R.id.mu)).getMenu().findItem(1).isVisible());
        } finally {
            AdStandIn.fill = false;
        }
    }

    @Test
    public void homeScoreBandsFollowMemoryUseAndBackgroundApps() {
        // Each call builds a new Panda with the given free memory and count of background apps;
        // the figure after the band is the used share with its fraction dropped, 20.5% shown as
        // 20%.
        long total = MemoryUtils.getTotalMemory();
        // 20.5% in use: 100 - 20 * 0.4 = 92.
        assertEquals("Excellent 20%", home((long) (total * 0.795), 0));
        // 60.5% in use: 100 - 60 * 0.4 = 76.
        assertEquals("Good 60%", home((long) (total * 0.395), 0));
        // Full memory: 60 is still Good; one background app takes 0.6 more: 59.
        assertEquals("Good 100%", home(0, 0));
        assertEquals("Poor 100%", home(0, 1));
        // Within a minute of a boost the score is not reckoned: full marks.
        CleanUtils.saveLastShortcutBoostCleanTime(app, System.currentTimeMillis());
        // The recent boost overrides only the band; the memory figure still shows 100%.
        assertEquals("Excellent 100%", home(0, 1));
    }

    @Test
    public void picassoLoadsAppIconsByPackageAndByApkPath() throws Exception {
        String apk = new File("target/app.ap_").getAbsolutePath();
        assertTrue(icon("pkg://" + app.getPackageName()) instanceof Bitmap);
        assertTrue(icon("apk://" + apk) instanceof Bitmap);
        // An uninstalled package comes back as an IOException rather than a bitmap.
        assertTrue(icon("pkg://com.example.not.installed") instanceof IOException);
    }

    /** What Picasso, as the app set it up, gives for this address: a bitmap or the failure. */
    private static Object icon(String address) throws InterruptedException {
        // A one-element array carries the result out of the lambda, which may capture only
        // effectively final locals; join makes the thread's write visible before it is read.
        Object[] result = new Object[1];
        // Picasso's get() refuses the main thread.
        Thread thread = new Thread(() -> {
            try {
                result[0] = Picasso.with(RuntimeEnvironment.getApplication()).load(address).get();
            } catch (IOException e) {
                result[0] = e;
            }
        });
        thread.start();
        thread.join();
        return result[0];
    }

    /** Home's band label and memory figure with this much memory free and these background apps. */
    private String home(long availMem, int backgroundApps) {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = availMem;
        shadowOf(am).setMemoryInfo(info);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        // Six processes of service importance: the first backgroundApps carry a foreign package
        // and the rest this app's own, which the zero-app cases show does not lower the score.
        for (int i = 0; i < 6; i++) {
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
            process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
            process.pkgList = new String[]{i < backgroundApps ? "com.example.app" + i : app.getPackageName()};
            processes.add(process);
            // Each foreign package is also installed, so lookups by its name succeed.
            PackageInfo pkg = new PackageInfo();
            pkg.packageName = "com.example.app" + i;
            shadowOf(app.getPackageManager()).installPackage(pkg);
        }
        shadowOf(am).setProcesses(processes);
        Panda panda = Robolectric.buildActivity(Panda.class).setup().get();
        idle(3);
        return ((TextView) panda.findViewById(R.id.yh)).getText() + " "
                + ((TextView) panda.findViewById(R.id.yj)).getText();
    }

    private static void assertStarted(Activity activity, Class<?> screen) {
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static void idle(int seconds) {
        // Moves the paused main looper's clock forward and runs everything that falls due, delayed
        // posts included.
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }
}
