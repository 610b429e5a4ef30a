/*
 * Robolectric tests of the rules behind individual settings. They cover how the reminder switches
 * stop the boost and memory notices, when the lock screen row shows, how the signal settings
 * screen follows its mode extra and drives the Si switch and mode dialog, and when a language pick
 * restarts and tells the app through EventBus. noticeStatus runs the notice callback on a task
 * whose status is first set to a marker value, so the status it returns shows what the callback
 * decided.
 */
package com.ralrobex.memory.booster.pro.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.animal.SheepLSet;
import com.ralrobex.memory.booster.pro.animal.SheepSet;
import com.ralrobex.memory.booster.pro.animal.SheepSwSet;
import com.ralrobex.memory.booster.pro.device.ReminderDispatcher;
import com.ralrobex.memory.booster.pro.device.ShowNotificationCallback;
import com.ralrobex.memory.booster.pro.model2.LocaleChangedEvent;
import com.fw.basemodules.ad.task.AdTask;
import com.fw.basemodules.ad.task.impl.notice.MemoryNoticeTask;
import com.fw.basemodules.ad.task.impl.notice.ProNoticeTask;
import com.fw.basemodules.utils.AdsPreferences;
import com.fw.basemodules.utils.LockScreenUtils;
import com.fw.si.SiManager;
import com.fw.si.core.ModeController;
import com.fw.si.core.ModeSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The intent is passed through, so extras such as isLocaleChanged reach the screen.
     */
    private SheepSet settings(Intent intent) {
        return Robolectric.buildActivity(SheepSet.class, intent).setup().get();
    }

    private int noticeStatus(AdTask task) {
        // 5 is a marker: reading back 5 means the callback left the status alone, 1 means a notice
        // was shown and 0 means it was stopped.
        task.status = 5;
        // A fresh dispatcher and callback for each call, so no state carries over between the two
        // tasks.
        new ShowNotificationCallback(new ReminderDispatcher(app)).onShowNotification(task);
        return task.status;
    }

    @Test
    public void reminderSwitchesStopTheirNotices() {
        // An empty sticky battery intent, so battery readers find a broadcast even though it
        // carries no level.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        // Both reminder switches start on, so the first two checks show the on behaviour.
        AdsPreferences.getInstance(app).putBoolean("PRO_MESSAGE_ST", true);
        AdsPreferences.getInstance(app).putBoolean("MEM_MESSAGE_ST", true);
        SheepSet settings = settings(new Intent(app, SheepSet.class));
        // on: the boost and cooler checks are scheduled, a junk notice is shown
        assertEquals(5, noticeStatus(new ProNoticeTask()));
        assertEquals(1, noticeStatus(new MemoryNoticeTask()));
        // Clicking R.id.qt and R.id.qw turns both switches off; after that both tasks end with
        // status 0.
        settings.findViewById(R.id.qt).performClick();
        settings.findViewById(R.id.qw).performClick();
        assertEquals(0, noticeStatus(new ProNoticeTask()));
        assertEquals(0, noticeStatus(new MemoryNoticeTask()));
    }

    @Test
    public void lockScreenRowShowsOnceTheLockScreenWasOn() {
        LockScreenUtils.setEnabled(app, false);
        // With the lock screen never on, the row R.id.r7 is hidden.
        assertEquals(View.GONE, settings(new Intent(app, SheepSet.class)).findViewById(R.id.r7).getVisibility());
        LockScreenUtils.setEnabled(app, true);
        SheepSet settings = settings(new Intent(app, SheepSet.class));
        // Turning the lock screen off from the row does not hide it: a new settings screen still
        // shows it.
        settings.findViewById(R.id.ou).performClick();
        assertFalse(LockScreenUtils.isEnabled(app));
        assertEquals(View.VISIBLE, settings(new Intent(app, SheepSet.class)).findViewById(R.id.r7).getVisibility());
    }

    @Test
    public void signalSettingsFollowTheModeAndDriveTheSiSwitch() {
        SheepSwSet fromSettings = Robolectric.buildActivity(SheepSwSet.class,
                new Intent(app, SheepSwSet.class).putExtra("mode", 2)).setup().get();
        // Opened with mode 2, the screen shows R.id.rd; opened with mode 1, it hides it.
        assertEquals(View.VISIBLE, fromSettings.findViewById(R.id.rd).getVisibility());
        SheepSwSet modeOne = Robolectric.buildActivity(SheepSwSet.class,
                new Intent(app, SheepSwSet.class).putExtra("mode", 1)).setup().get();
        assertEquals(View.GONE, modeOne.findViewById(R.id.rd).getVisibility());
        boolean before = SiManager.isEnabled();
        modeOne.findViewById(R.id.ra).performClick();
        // Each click on R.id.ra flips the Si switch, so the check compares with the state before
        // the click.
        assertEquals(!before, SiManager.isEnabled());

        // the mode row opens the two modes; either the radio button or its row picks one and closes
        fromSettings.findViewById(R.id.rc).performClick();
        // The dialog opened by the mode row, R.id.rc.
        Dialog modes = ShadowDialog.getLatestDialog();
        assertTrue(modes.isShowing());
        // R.id.a3l sets mode 1 and starts the mode controller; R.id.a3i sets mode 0 and stops it,
        // and both close the dialog.
        modes.findViewById(R.id.a3l).performClick();
        assertEquals(1, ModeSettings.getInstance().getMode());
        assertTrue(ModeController.getInstance(app).started);
        assertFalse(modes.isShowing());
        fromSettings.findViewById(R.id.rc).performClick();
        modes = ShadowDialog.getLatestDialog();
        // On reopening, the dialog marks the mode in force as checked.
        assertTrue(((RadioButton) modes.findViewById(R.id.a3l)).isChecked());
        modes.findViewById(R.id.a3i).performClick();
        assertEquals(0, ModeSettings.getInstance().getMode());
        assertFalse(ModeController.getInstance(app).started);
    }

    /**
     * greenrobot EventBus 2 finds subscriber methods by their name onEvent and the event type they
     * take, so this method needs that exact name.
     */
    public static final class LocaleListener {
        LocaleChangedEvent received;

        public void onEvent(LocaleChangedEvent event) {
            received = event;
        }
    }

    @Test
    public void onlyAnotherLanguageRestartsAndLeavingThenTellsTheApp() {
        SheepLSet languages = Robolectric.buildActivity(SheepLSet.class, new Intent(app, SheepLSet.class)).setup().get();
        ((ListView) languages.findViewById(R.id.language_list)).performItemClick(null, 0, 0);
        // The test takes position 0 to be the language already in force: choosing it only finishes
        // the list and starts no activity.
        assertTrue(languages.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        LocaleListener listener = new LocaleListener();
        // Registered on the default bus, which is shared, so the finally block always unregisters
        // it.
        EventBus.getDefault().register(listener);
        try {
            // Back without the isLocaleChanged extra posts no event; with it set to true, a
            // LocaleChangedEvent is posted.
            settings(new Intent(app, SheepSet.class)).onKeyDown(KeyEvent.KEYCODE_BACK, null);
            assertNull(listener.received);
            settings(new Intent(app, SheepSet.class).putExtra("isLocaleChanged", true))
                    .onKeyDown(KeyEvent.KEYCODE_BACK, null);
            assertNotNull(listener.received);
        } finally {
            EventBus.getDefault().unregister(listener);
        }
    }
}
