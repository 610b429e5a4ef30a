/*
 * Fills SheepDI's five cards and checks each figure against its source: a sticky battery
 * broadcast, StatFs figures registered for external storage, a proxied GL10 for the GPU strings,
 * and the host's /proc/meminfo and /proc/cpuinfo. Because the last two are read directly on the
 * host, the expected memory and core count depend on the machine running the test. A second case
 * checks that stored CPU frequencies come back from DeviceInfo.getCpuInfo.
 */
package com.ralrobex.memory.booster.pro.filesdevinfo;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.animal.SheepDI;
import com.ralrobex.memory.booster.pro.device.CleanUtils;
import com.ralrobex.memory.booster.pro.device.DeviceInfo;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

/** SheepDI's cards from this machine: Build, /proc/meminfo, StatFs, /proc/cpuinfo, the GL renderer, the battery. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Renders one card through its adapter and reads the x_ text of child row + 1 of the x9
     * container, so row 0 is the container's second child.
     */
    private static String value(ListView cards, int card, int row) {
        View view = cards.getAdapter().getView(card, null, cards);
        ViewGroup rows = view.findViewById(R.id.x9);
        return ((TextView) rows.getChildAt(row + 1).findViewById(R.id.x_)).getText().toString();
    }

    @Test
    public void cardsShowThisMachinesFigures() throws Exception {
        // AsyncTasks run inline, so the cards' loading completes during setup and the idle that
        // follows.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Level 40 of scale 100 gives 40%. Temperature is in tenths of a degree, so 315 is 31.5,
        // expected as 31 in Celsius and 88 in Fahrenheit.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 315));
        // Registers 1000 total, 300 free and 250 available blocks. The storage row is expected to
        // show the total and the available count, not the free one.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 300, 250);
        // Each glGetString call is answered by its name constant: GL_VENDOR gets the vendor
        // string, any other constant the renderer string.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> (int) args[0] == GL10.GL_VENDOR ? "Vendor X" : "Renderer Y");
        ActivityController<SheepDI> controller =
                Robolectric.buildActivity(SheepDI.class, new Intent(app, SheepDI.class));
        // The GL context may come up before the cards are built; the GPU card still gets its strings.
        controller.get().onSurfaceCreated(gl, null);
        SheepDI activity = controller.setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        ListView cards = activity.findViewById(R.id.om);
        assertEquals(5, cards.getAdapter().getCount());
        assertEquals(Build.MODEL, value(cards, 0, 1));
        // The first meminfo line is MemTotal in kB. Dropping the non-digits and multiplying by
        // 1024 gives the byte count passed to formatSize.
        String memTotal = Files.readAllLines(Paths.get("/proc/meminfo")).get(0).replaceAll("\\D+", "");
        String total = app.getString(R.string.k4) + ": ";
        assertEquals(total + CleanUtils.formatSize(Long.parseLong(memTotal) * 1024),
                value(cards, 1, 0).split("\n")[0]);
        assertEquals(total + CleanUtils.formatSize(1000L * ShadowStatFs.BLOCK_SIZE) + "\n"
                + app.getString(R.string.gm) + ": " + CleanUtils.formatSize(250L * ShadowStatFs.BLOCK_SIZE),
                value(cards, 1, 1));
        // The core count is the number of lines starting with processor in the host's cpuinfo.
        long cores = Files.readAllLines(Paths.get("/proc/cpuinfo")).stream()
                .filter(line -> line.startsWith("processor")).count();
        assertEquals(String.valueOf(cores), value(cards, 2, 1));
        assertEquals("Vendor X", value(cards, 3, 0));
        assertEquals("Renderer Y", value(cards, 3, 1));
        assertEquals("40%", value(cards, 4, 0));
        assertEquals("31\u00B0C / 88\u00B0F", value(cards, 4, 1));
    }

    @Test
    public void cpuFrequenciesOnceReadAreTakenFromTheCache() {
        // Values stored under these keys come back unchanged, which shows getCpuInfo returns the
        // stored figures.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("CPU_MIN_FREQ", "300MHZ").putString("CPU_MAX_FREQ", "2400MHZ").commit();
        Map<String, String> cpu = DeviceInfo.getCpuInfo(app);
        assertEquals("300MHZ - 2400MHZ", cpu.get("min_freq") + " - " + cpu.get("max_freq"));
    }
}
