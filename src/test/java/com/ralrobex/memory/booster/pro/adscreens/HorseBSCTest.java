/*
 * Covers HorseBSC as launched through the shortcut that CleanUtils.createCleanShortcut broadcasts.
 * tapShortcut takes the newest broadcast and checks that it is a launcher install-shortcut
 * request. It then builds the activity from the request's EXTRA_SHORTCUT_INTENT and runs one
 * second of looper time. AsyncTasks run inline from scanAtOnce, and AdStandIn.fill is cleared
 * after each test. The tests check the result card with and without an ad, when the screen
 * finishes, and that a second tap within a minute leaves the stored scan time unchanged.
 */
package com.ralrobex.memory.booster.pro.adscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fw.basemodules.ad.AdStandIn;
import com.fw.ls.timely.traffic.HondaAvll;
import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.animal.HorseBSC;
import com.ralrobex.memory.booster.pro.device.CleanUtils;

import java.util.List;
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

/** HorseBSC, opened from the home screen shortcut that CleanUtils asks the launcher for. */
@RunWith(RobolectricTestRunner.class)
public class HorseBSCTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void scanAtOnce() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void noAd() {
        AdStandIn.fill = false;
    }

    private HorseBSC tapShortcut() {
        CleanUtils.createCleanShortcut(app);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Every call broadcasts again and earlier broadcasts stay in the list, so only the last
        // entry belongs to this tap.
        Intent shortcut = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        // The launcher is not involved here; the intent the shortcut would fire is taken out of
        // the broadcast and started directly.
        HorseBSC bsc = Robolectric.buildActivity(HorseBSC.class, (Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // the scan dialog has faded out and the result card is in
        assertEquals(View.GONE, bsc.findViewById(R.id.m_).getVisibility());
        assertEquals(View.VISIBLE, bsc.findViewById(R.id.nz).getVisibility());
        return bsc;
    }

    @Test
    public void shortcutScansThenShowsTheResultWithTheAdUntilClosed() {
        AdStandIn.fill = true;
        HorseBSC bsc = tapShortcut();
        HondaAvll card = bsc.findViewById(R.id.of);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(AdStandIn.TITLE, card.titleView.getText().toString());
        assertEquals(AdStandIn.CALL_TO_ACTION, card.callToActionView.getText().toString());
        // With the ad shown, ten more seconds pass and the screen must stay open; only the click
        // on og finishes it.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertFalse(bsc.isFinishing());
        bsc.findViewById(R.id.og).performClick();
        assertTrue(bsc.isFinishing());
    }

    @Test
    public void withoutAnAdTheCardClosesItselfAndAScanWaitsAMinute() {
        HorseBSC bsc = tapShortcut();
        assertEquals(View.GONE, bsc.findViewById(R.id.of).getVisibility());
        assertEquals(app.getString(R.string.iq), ((TextView) bsc.findViewById(R.id.od)).getText().toString());
        assertFalse(bsc.isFinishing());
        // Without an ad, the screen is still open right after the scan and has finished once four
        // more seconds have passed.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(bsc.isFinishing());
        // The scan stores a non-zero time, which the second tap must leave unchanged to show that
        // no new scan ran.
        long scanned = CleanUtils.getLastShortcutBoostCleanTime(app);
        assertTrue(scanned > 0);
        // within the minute the shortcut shows the result without a new scan
        tapShortcut();
        assertEquals(scanned, CleanUtils.getLastShortcutBoostCleanTime(app));
    }
}
