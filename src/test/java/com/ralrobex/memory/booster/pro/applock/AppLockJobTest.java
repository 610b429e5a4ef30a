/*
 * Runs the app-lock flow end to end. Three apps are added through LockFixture and usage access is
 * granted. The locker opened by BearSMg.start has two apps picked, then starts CarrotPt to set a
 * pattern. CarrotPt saves the pattern only when two draws in a row match, and finishes with both
 * apps locked. After the activities are torn down, a foreground usage event for the chat app is
 * added and AppLockService is started. The service is expected to add exactly one overlay window,
 * which a wrong pattern leaves in place and the right pattern removes.
 */
package com.ralrobex.memory.booster.pro.applock;

import static com.ralrobex.memory.booster.pro.applock.LockFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.view.WindowManager;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.animal.BearSMg;
import com.ralrobex.memory.booster.pro.animal.CarrotPt;
import com.ralrobex.memory.booster.pro.apps.AppHelper;
import com.ralrobex.memory.booster.pro.ptoes.AppLockService;

import haibison.android.lockpattern.utils.AlpSettings;
import haibison.android.lockpattern.widget.LockPatternView;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class AppLockJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void patternSetTwiceLocksTwoAppsAndTheOverlayLetsOnlyTheRightPatternThrough() throws Exception {
        // AsyncTask work runs inline, so loading the installed apps completes inside idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        addApp(app, "com.example.chat", 0, 0);
        addApp(app, "com.example.photos", 0, 0);
        addApp(app, "com.example.notes", 0, 0);
        allowUsageAccess(app, true);

        // Apple's lock button with no pattern yet opens the apps locker.
        ActivityController<Activity> home = Robolectric.buildActivity(Activity.class).setup();
        BearSMg.start(home.get(), false);
        ActivityController<BearSMg> locker = Robolectric.buildActivity(BearSMg.class,
                shadowOf(home.get()).getNextStartedActivity()).setup();
        idle();
        tapRow(locker.get(), "com.example.chat");
        tapRow(locker.get(), "com.example.photos");
        // With no pattern stored yet, the click on nr is expected to start CarrotPt with
        // ACTION_SET_PATTERN.
        locker.get().findViewById(R.id.nr).performClick();

        Intent setIntent = shadowOf(locker.get()).getNextStartedActivity();
        assertEquals(CarrotPt.ACTION_SET_PATTERN, setIntent.getAction());
        ActivityController<CarrotPt> setter = Robolectric.buildActivity(CarrotPt.class, setIntent).setup();
        LockPatternView patternView = setter.get().findViewById(R.id.pu);
        draw(patternView, RIGHT);
        // RIGHT followed by WRONG is a mismatch, so nothing is saved and the drawing starts over.
        draw(patternView, WRONG);
        assertNull(AlpSettings.Security.getPattern(app));
        draw(patternView, RIGHT);
        // Two matching draws save the pattern, finish the setter, and lock exactly the two apps
        // that were picked.
        draw(patternView, RIGHT);
        assertNotNull(AlpSettings.Security.getPattern(app));
        assertTrue(setter.get().isFinishing());
        assertEquals(new HashSet<>(Arrays.asList("com.example.chat", "com.example.photos")),
                AppHelper.getLockedAppPackages(app));
        setter.destroy();
        locker.pause().stop().destroy();
        home.destroy();

        // Chat comes to the foreground while the lock service polls.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent("com.example.chat",
                System.currentTimeMillis() - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        ServiceController<AppLockService> service = Robolectric.buildService(AppLockService.class)
                .create().startCommand(0, 1);
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf(
                service.get().getSystemService(WindowManager.class));
        // Polls at most 3000 times with real 10 ms sleeps, about 30 seconds, so work running off
        // the test thread can progress; idle runs what it posts. The loop stops as soon as a
        // window appears.
        for (int i = 0; i < 3000 && windows.getViews().isEmpty(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(1, windows.getViews().size());
        LockPatternView lockView = windows.getViews().get(0).findViewById(R.id.pu);

        draw(lockView, WRONG);
        // A wrong pattern leaves the overlay in place.
        assertEquals(1, windows.getViews().size());
        draw(lockView, RIGHT);
        // The right pattern removes the only overlay window.
        assertTrue(windows.getViews().isEmpty());

        service.destroy();
    }
}
