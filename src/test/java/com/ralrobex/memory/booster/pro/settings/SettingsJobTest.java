/*
 * One Robolectric test that walks the settings screen and checks that each option changes what the
 * app shows. It covers the notification bar toggle (notice 1002), the temperature unit in the
 * cooler, the about screen's version, and the language list. Picking German reopens settings in
 * German, leaving them restarts the main screen with a cleared task, and after the resources are
 * reset to the system configuration the app's onCreate puts the saved language back. open consumes
 * the next activity the app started, so each click that starts a screen must be followed by open
 * in that order.
 */
package com.ralrobex.memory.booster.pro.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrobex.memory.booster.pro.MemoryBoosterApp;
import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.animal.HorseCC;
import com.ralrobex.memory.booster.pro.animal.Panda;
import com.ralrobex.memory.booster.pro.animal.SheepAbout;
import com.ralrobex.memory.booster.pro.animal.SheepLSet;
import com.ralrobex.memory.booster.pro.animal.SheepSet;
import com.ralrobex.memory.booster.pro.cooler.Readings;
import com.ralrobex.memory.booster.pro.device.CleanUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    /**
     * Takes the next queued activity start, checks its class and launches that exact intent, so
     * any extras the app added reach the new screen.
     */
    private <T extends android.app.Activity> T open(Class<T> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void settingsChangeWhatTheAppShows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // the intent HomeFragment's settings item builds
        SheepSet settings = Robolectric.buildActivity(SheepSet.class, new Intent(app, SheepSet.class)).setup().get();

        CheckBox toggleBar = settings.findViewById(R.id.qz);
        // The first click turns the bar on (notice 1002 posted, notify enabled); the second click
        // turns it off and removes the notice.
        toggleBar.performClick();
        assertNotNull(shadowOf(manager).getNotification(1002));
        assertTrue(CleanUtils.isNotifyEnabled(app));
        toggleBar.performClick();
        assertNull(shadowOf(manager).getNotification(1002));

        settings.findViewById(R.id.r2).performClick();
        // After the unit click, 45 °C should show as Fahrenheit: 45 × 9 / 5 + 32 = 113.
        Readings.make(45);
        HorseCC cooler = Robolectric.buildActivity(HorseCC.class, new Intent(app, HorseCC.class)).setup().get();
        // Runs work the cooler posted to the main thread before its reading is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("113\u2109", ((TextView) cooler.findViewById(R.id.ok)).getText().toString());
        cooler.finish();

        settings.findViewById(R.id.r_).performClick();
        TextView version = open(SheepAbout.class).findViewById(R.id.about_version);
        assertEquals("Version 1.0", version.getText().toString());

        settings.findViewById(R.id.r0).performClick();
        ListView languages = open(SheepLSet.class).findViewById(R.id.language_list);
        // Position 2 is expected to be German: the saved locale becomes "de" and settings reopen
        // with German resources.
        languages.performItemClick(null, 2, 0);
        SheepSet restarted = open(SheepSet.class);
        assertEquals(new Locale("de", ""), CleanUtils.getSavedLocale(app));
        assertEquals(Locale.GERMAN.getLanguage(), restarted.getResources().getConfiguration().locale.getLanguage());

        // leaving the reopened settings restarts the main screen in the new language
        Robolectric.buildActivity(Panda.class).setup();
        // The main screen was started just before, so that leaving settings has a main screen to
        // restart.
        restarted.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(Panda.class.getName(), main.getComponent().getClassName());
        // The restart must clear the task, so no screen in the old language stays behind it.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("Einstellungen", settingsLabel(Robolectric.buildActivity(Panda.class, main).setup().get()));

        // a new process starts with the system's configuration; the app's start puts the pick back in force
        Resources resources = app.getResources();
        resources.updateConfiguration(new Configuration(Resources.getSystem().getConfiguration()), resources.getDisplayMetrics());
        // With the system configuration back in force, the label reads "Settings" until onCreate
        // reapplies the saved locale.
        assertEquals("Settings", settingsLabel(Robolectric.buildActivity(Panda.class).setup().get()));
        ((MemoryBoosterApp) app).onCreate();
        assertEquals("Einstellungen", settingsLabel(Robolectric.buildActivity(Panda.class).setup().get()));
    }

    /** The settings item's label in the main screen's side menu. */
    private static String settingsLabel(Panda home) {
        // Expects the first child of R.id.a3u to be a TextView holding the label.
        return ((TextView) ((ViewGroup) home.findViewById(R.id.a3u)).getChildAt(0)).getText().toString();
    }
}
