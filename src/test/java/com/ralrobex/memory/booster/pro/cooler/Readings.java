/*
 * Sets up the temperature a cooler test sees. It must be called before the screen or notifier
 * under test reads it.
 */
package com.ralrobex.memory.booster.pro.cooler;

import android.preference.PreferenceManager;

import com.ralrobex.memory.booster.pro.device.CpuTemperature;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** A thermal reading for CpuTemperature: a sensor file at the path it remembers. */
public final class Readings {

    public static void make(int celsius) throws IOException {
        File sensor = File.createTempFile("temp", null);
        sensor.deleteOnExit();
        try (FileWriter writer = new FileWriter(sensor)) {
            // Written in thousandths, the form readTemperatureFrom divides down: 45 is written as
            // 45000.
            writer.write(celsius * 1000 + "\n");
        }
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("cpu_temp_file_path", sensor.getPath()).commit();
        // Zeroes the static reading, so the value from the new file is not masked by one left from
        // an earlier call.
        CpuTemperature.currentTemperature = 0;
        // Runs AsyncTask work inline on the calling thread, so temperature reads finish without a
        // background executor.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }
}
