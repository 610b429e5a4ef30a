/*
 * Checks the app-lock rules one at a time using the LockFixture helpers, with AsyncTasks running
 * inline for every test. CarrotPt refuses a three-dot pattern. In check mode, it finishes with
 * RESULT_OK and opens BearSMg with PAGE_TARGET 2 only for the stored pattern. BearSMg lists the
 * installed apps after the fixture's flags filter them, toggles their lock on tap, and posts one
 * LockSettingsChangedEvent when paused. Without usage access, saving a selection goes through
 * CarrotUAG, which locks the selection once access is granted and the guide resumes.
 */
package com.ralrobex.memory.booster.pro.applock;

import static com.ralrobex.memory.booster.pro.applock.LockFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.animal.BearSMg;
import com.ralrobex.memory.booster.pro.animal.CarrotPt;
import com.ralrobex.memory.booster.pro.animal.CarrotUAG;
import com.ralrobex.memory.booster.pro.apps.AppHelper;
import com.ralrobex.memory.booster.pro.model2.LockSettingsChangedEvent;

import de.greenrobot.event.EventBus;
import haibison.android.lockpattern.utils.AlpSettings;
import haibison.android.lockpattern.widget.LockPatternView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AppLockRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void runTasksInPlace() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void aShortPatternIsRefusedAndTheCheckPassesOnlyTheStoredPattern() {
        ActivityController<CarrotPt> setter = Robolectric.buildActivity(CarrotPt.class,
                new Intent(CarrotPt.ACTION_SET_PATTERN, null, app, CarrotPt.class)).setup();
        LockPatternView view = setter.get().findViewById(R.id.pu);
        draw(view, 0, 1, 2);
        // Dots 0, 1 and 2 drawn twice still store no pattern, so three dots are refused even when
        // both draws match.
        draw(view, 0, 1, 2);
        assertNull(AlpSettings.Security.getPattern(app));
        draw(view, RIGHT);
        draw(view, RIGHT);
        // Once the RIGHT pattern is confirmed, the setter's result is RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(setter.get()).getResultCode());
        setter.destroy();

        // Apple's lock button once a pattern is set.
        Intent check = new Intent(CarrotPt.ACTION_CHECK_PATTERN, null, app, CarrotPt.class)
                .putExtra(CarrotPt.EXTRA_PATTERN, AlpSettings.Security.getPattern(app))
                .putExtra("SHOW_ACTIONBAR", true)
                .putExtra(CarrotPt.EXTRA_PACKAGE_NAME, app.getPackageName());
        ActivityController<CarrotPt> checker = Robolectric.buildActivity(CarrotPt.class, check).setup();
        view = checker.get().findViewById(R.id.pu);
        draw(view, WRONG);
        assertFalse(checker.get().isFinishing());
        // A wrong draw neither finishes the checker nor starts anything.
        assertNull(shadowOf(checker.get()).getNextStartedActivity());
        draw(view, RIGHT);
        assertTrue(checker.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(checker.get()).getResultCode());
        Intent next = shadowOf(checker.get()).getNextStartedActivity();
        assertEquals(BearSMg.class.getName(), next.getComponent().getClassName());
        // After the right pattern, the check forwards to BearSMg with PAGE_TARGET 2.
        assertEquals(2, next.getIntExtra("PAGE_TARGET", 0));
        checker.destroy();
    }

    /**
     * Counts LockSettingsChangedEvent posts; it is public so EventBus can call onEvent.
     */
    public static final class Events {
        public int settingsChanged;

        public void onEvent(LockSettingsChangedEvent event) {
            settingsChanged++;
        }
    }

    @Test
    public void theLockerListsOnlyOtherInstalledAppsAndTogglesTheirLock() {
        addApp(app, "com.example.chat", 1, 0);
        addApp(app, "com.example.photos", 0, 0);
        addApp(app, "com.example.gone", 1, 1);
        addApp(app, app.getPackageName(), 0, 0);
        allowUsageAccess(app, true);
        // commit writes synchronously, so the flag is stored before the locker is built.
        app.getSharedPreferences("deepclearclean", Context.MODE_PRIVATE).edit()
                .putBoolean("apps_locker_initialized", true).commit();
        Events events = new Events();
        EventBus.getDefault().register(events);

        ActivityController<BearSMg> locker = Robolectric.buildActivity(BearSMg.class,
                new Intent(app, BearSMg.class).putExtra("PAGE_TARGET", 2)).setup();
        idle();
        // listed returns null for one row before chat. Photos is not listed at first, and neither
        // the app's own package nor com.example.gone ever is.
        assertEquals(Arrays.asList(null, "com.example.chat"), listed(locker.get()));
        tapRow(locker.get(), "com.example.chat");
        tapRow(locker.get(), null);
        // After chat and then the null row are tapped, the list holds chat and photos.
        assertEquals(Arrays.asList("com.example.chat", "com.example.photos"), listed(locker.get()));
        tapRow(locker.get(), "com.example.photos");

        locker.pause();
        // Pausing posts exactly one event and finishes the locker; after it, only photos is
        // locked.
        assertEquals(1, events.settingsChanged);
        assertTrue(locker.get().isFinishing());
        assertEquals(Collections.singleton("com.example.photos"), AppHelper.getLockedAppPackages(app));
        EventBus.getDefault().unregister(events);
        locker.stop().destroy();

        // without a page target the page only closes
        ActivityController<BearSMg> untargeted = Robolectric.buildActivity(BearSMg.class, new Intent(app, BearSMg.class)).setup();
        idle();
        assertTrue(untargeted.get().isFinishing());
        untargeted.pause().stop().destroy();
    }

    @Test
    public void withoutUsageAccessTheGuideOpensAndGrantingItLocksTheSelection() {
        addApp(app, "com.example.chat", 0, 0);
        allowUsageAccess(app, false);
        // With a pattern already stored, the click on nr goes to the usage-access guide instead of
        // the pattern setter, which opens when no pattern is stored.
        AlpSettings.Security.setPattern(app, "0".toCharArray());
        ActivityController<BearSMg> locker = Robolectric.buildActivity(BearSMg.class,
                new Intent(app, BearSMg.class).putExtra("PAGE_TARGET", 2)).setup();
        idle();
        tapRow(locker.get(), "com.example.chat");
        locker.get().findViewById(R.id.nr).performClick();

        Intent guideIntent = shadowOf(locker.get()).getNextStartedActivity();
        assertEquals(CarrotUAG.class.getName(), guideIntent.getComponent().getClassName());
        ActivityController<CarrotUAG> guide = Robolectric.buildActivity(CarrotUAG.class, guideIntent).setup();
        guide.get().findViewById(R.id.applock_usage_button).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS,
                shadowOf(guide.get()).getNextStartedActivity().getAction());
        // While usage access is missing, nothing is locked yet.
        assertTrue(AppHelper.getLockedAppPackages(app).isEmpty());

        allowUsageAccess(app, true);
        // Pause then resume runs onResume again; with access now granted, the guide is expected to
        // lock chat and finish.
        guide.pause().resume();
        idle();
        assertTrue(guide.get().isFinishing());
        assertEquals(Collections.singleton("com.example.chat"), AppHelper.getLockedAppPackages(app));
        guide.destroy();
        locker.destroy();
    }
}
