/*
 * Checks the cooler's rules through CpuTemperature, OverheatNotifier and HorseCC. It covers how
 * raw sensor files become degrees, which thermal zones count, the 60-degree threshold for the
 * overheat notification, and the shortcut taken when the cooler ran a minute earlier. Readings
 * sets each test's temperature and also zeroes the stored reading, so two readings made one after
 * another in one test each take effect.
 */
package com.ralrobex.memory.booster.pro.cooler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ralrobex.memory.booster.pro.animal.HorseCC;
import com.ralrobex.memory.booster.pro.device.CpuTemperature;
import com.ralrobex.memory.booster.pro.notify.OverheatNotifier;
import com.fw.basemodules.ad.task.AdTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CoolerRulesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Creates any parent folders, so nested zone paths work. Returns the path built on the
     * temporary folder's root, which the readers under test then open.
     */
    private String write(String path, String content) throws IOException {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(content);
        }
        return file.getPath();
    }

    @Test
    public void sensorValuesAreScaledToDegreesAndBatteryZonesSkipped() throws IOException {
        // Large values are divided by 1000 (45000 gives 45) and small ones are taken as they are
        // (38 stays 38). A negative value and a missing file both give 0.
        assertEquals(45, CpuTemperature.readTemperatureFrom(write("a", "45000\n")));
        assertEquals(38, CpuTemperature.readTemperatureFrom(write("b", "38")));
        assertEquals(0, CpuTemperature.readTemperatureFrom(write("c", "-38")));
        assertEquals(0, CpuTemperature.readTemperatureFrom(folder.getRoot() + "/missing"));

        // Zone 0 is typed battery and must be skipped. cooling_device0 holds a hotter 90000 but
        // lacks the thermal_zone prefix. Only zone 1's 47000 counts, giving 47.
        write("thermal/thermal_zone0/type", "battery\n");
        write("thermal/thermal_zone0/temp", "30000\n");
        write("thermal/cooling_device0/type", "cpu\n");
        write("thermal/cooling_device0/temp", "90000\n");
        write("thermal/thermal_zone1/type", "cpu\n");
        write("thermal/thermal_zone1/temp", "47000\n");
        assertEquals(47, CpuTemperature.findThermalZoneTemperature(
                folder.getRoot() + "/thermal/", "thermal_zone", "type", "temp"));
    }

    @Test
    public void overheatNoticeIsPostedFromSixtyDegreesOnly() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AdTask task = new AdTask();
        // Starts from 5 so the test can see the scheduled run overwrite it: 0 when no notice was
        // posted, 1 when one was.
        task.status = 5;
        Readings.make(59);
        OverheatNotifier.scheduleRepeat(app, task, 1);
        // Five simulated minutes give the scheduled check time to run and post, or not post,
        // notification 210.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertNull(shadowOf(manager).getNotification(210));
        assertEquals(0, task.status);

        Readings.make(60);
        // The same task is scheduled again after the new 60-degree reading, so its status is
        // rewritten by the second run.
        OverheatNotifier.scheduleRepeat(app, task, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        Notification notice = shadowOf(manager).getNotification(210);
        assertNotNull(notice);
        assertEquals(1, task.status);
        // The notice's content intent must open HorseCC with the same target extra the home
        // screen's intent carries.
        Intent open = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(HorseCC.class.getName(), open.getComponent().getClassName());
        assertEquals("cooler", open.getStringExtra("target"));
    }

    @Test
    public void aRunWithinTwoMinutesOfTheLastGoesStraightToTheResult() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        Readings.make(50);
        long last = System.currentTimeMillis() - 60 * 1000;
        // Records a cooler run 60 seconds ago, under the key and preferences file the cooler
        // reads.
        app.getSharedPreferences("deepclearclean", 0).edit().putLong("last_cpu_cooler_time", last).commit();
        HorseCC cooler = Robolectric.buildActivity(HorseCC.class,
                new Intent(app, HorseCC.class).putExtra("target", "cooler")).setup().get();
        Intent result = shadowOf(app).getNextStartedActivity();
        // The default here is false, so only an intent that explicitly asks for the direct finish
        // passes.
        assertTrue(result.getBooleanExtra("IS_DIRECT_FINISH", false));
        assertTrue(cooler.isFinishing());
        // The stored time is unchanged, so the direct path does not record a new run.
        assertEquals(last, app.getSharedPreferences("deepclearclean", 0).getLong("last_cpu_cooler_time", 0));
    }
}
