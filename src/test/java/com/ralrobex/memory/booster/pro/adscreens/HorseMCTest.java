/*
 * Tests HorseMC opened directly by its intent with viewId 40. Before each test, AsyncTasks are set
 * to run inline, a 3000-byte file is written to the cache dir, and the long under lt_bt_cn_t is
 * zeroed. open builds the activity, idles the looper and checks that q1 is gone and nz is visible.
 * The tests check the freed-size text, whether the ad shows depending on AdStandIn.fill, and,
 * across several opens in one test, that the ad shows once a day and that a repeat within a minute
 * shows R.string.iq instead of a size.
 */
package com.ralrobex.memory.booster.pro.adscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fw.basemodules.ad.AdStandIn;
import com.fw.basemodules.utils.AdsPreferences;
import com.fw.basemodules.utils.CacheScanner;
import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.animal.HorseMC;
import com.ralrobex.memory.booster.pro.device.CleanUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** HorseMC, which nothing in the app starts: opened by its intent, the ad entry in the viewId extra. */
@RunWith(RobolectricTestRunner.class)
public class HorseMCTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void tasksAtOnceAndSomeCache() throws IOException {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try (FileOutputStream cache = new FileOutputStream(new File(app.getCacheDir(), "cache"))) {
            // 3000 zero bytes, so the cache has a non-zero size for the screen to report.
            cache.write(new byte[3000]);
        }
        // the base modules' preferences outlive a test: no clean yet
        AdsPreferences.getInstance(app).putLong("lt_bt_cn_t", 0);
    }

    @After
    public void noAd() {
        AdStandIn.fill = false;
    }

    private HorseMC open() {
        HorseMC mc = Robolectric.buildActivity(HorseMC.class, new Intent(app, HorseMC.class).putExtra("viewId", 40)).setup().get();
        ShadowLooper.idleMainLooper();
        // the spinner has run and the result panel is in
        assertEquals(View.GONE, mc.findViewById(R.id.q1).getVisibility());
        assertEquals(View.VISIBLE, mc.findViewById(R.id.nz).getVisibility());
        return mc;
    }

    private static String text(HorseMC mc, int id) {
        return ((TextView) mc.findViewById(id)).getText().toString();
    }

    @Test
    public void cleansThenShowsTheFreedSizeAndTheAdUntilClosed() {
        AdStandIn.fill = true;
        HorseMC mc = open();
        // The expected text takes the size CacheScanner.scan reports for the app, passes it
        // through CleanUtils.formatSize and puts it into R.string.in, and compares that with od.
        assertEquals(app.getString(R.string.in, CleanUtils.formatSize(CacheScanner.scan(app, null))), text(mc, R.id.od));
        assertEquals(View.VISIBLE, mc.findViewById(R.id.of).getVisibility());
        assertEquals(AdStandIn.CALL_TO_ACTION, text(mc, R.id.rz));
        // With the ad shown, ten seconds pass without the screen closing; only the click on og
        // finishes it.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertFalse(mc.isFinishing());
        mc.findViewById(R.id.og).performClick();
        assertTrue(mc.isFinishing());
    }

    @Test
    public void theAdShowsOnceADayAndWithoutOneTheScreenClosesItself() {
        HorseMC noFill = open();
        assertEquals(View.GONE, noFill.findViewById(R.id.of).getVisibility());
        // Without an ad, the screen finishes itself within four seconds.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(noFill.isFinishing());
        // no ad was shown, so the day's ad is still to come
        AdStandIn.fill = true;
        // Expected to show the ad on this first filled open, because the earlier open showed none.
        assertEquals(View.VISIBLE, open().findViewById(R.id.of).getVisibility());
        // shown today: the next visit gets none, and within a minute of the last clean no size either
        HorseMC again = open();
        assertEquals(View.GONE, again.findViewById(R.id.of).getVisibility());
        // This open comes right after the last clean, so od shows R.string.iq instead of a freed
        // size.
        assertEquals(app.getString(R.string.iq), text(again, R.id.od));
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(again.isFinishing());
    }
}
