/*
 * Tests SheepSp, the screen behind the toggle notification's buttons. toggleNotification posts the
 * notification with ToggleNotifier.show before each test. tap finds a button's PendingIntent by
 * its request code and builds SheepSp from the intent saved in it. assertOpened checks the class
 * of the next started activity, its target extra, from_toggle "toggle", and that SheepSp has
 * finished. The tests cover a failed ad, a loaded interstitial, and no network with a five-second
 * wait.
 */
package com.ralrobex.memory.booster.pro.adscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import com.fw.basemodules.ad.AdStandIn;
import com.fw.basemodules.stats.StatsReporter;
import com.ralrobex.memory.booster.pro.animal.BearMg;
import com.ralrobex.memory.booster.pro.animal.HorseBt;
import com.ralrobex.memory.booster.pro.animal.HorseCC;
import com.ralrobex.memory.booster.pro.animal.HorseJC;
import com.ralrobex.memory.booster.pro.animal.Panda;
import com.ralrobex.memory.booster.pro.animal.SheepSp;
import com.ralrobex.memory.booster.pro.notify.ToggleNotifier;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** SheepSp, opened from the toggle notification's buttons, before the screen each one names. */
@RunWith(RobolectricTestRunner.class)
public class SheepSpTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void toggleNotification() {
        ToggleNotifier.show(app, false);
    }

    @After
    public void noAd() {
        AdStandIn.fill = false;
    }

    /** The intent ToggleNotifier put behind the button with this request code. */
    private SheepSp tap(int requestCode) {
        // FLAG_NO_CREATE only returns a PendingIntent that already exists. Matching uses the
        // request code and the intent's component but ignores extras, so a bare SheepSp intent
        // finds the button's intent with its target extra.
        PendingIntent button = PendingIntent.getActivity(app, requestCode, new Intent(app, SheepSp.class), PendingIntent.FLAG_NO_CREATE);
        return Robolectric.buildActivity(SheepSp.class, shadowOf(button).getSavedIntent()).setup().get();
    }

    private static void assertOpened(Class<?> screen, String target, SheepSp sp) {
        Intent next = shadowOf(sp).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(target, next.getStringExtra("target"));
        assertEquals("toggle", next.getStringExtra("from_toggle"));
        assertTrue(sp.isFinishing());
    }

    @Test
    public void eachButtonOpensItsScreenAsSoonAsTheAdFails() {
        // a target that names no screen opens nothing
        SheepSp unknown = Robolectric.buildActivity(SheepSp.class, new Intent(app, SheepSp.class).putExtra("target", "torch")).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(shadowOf(unknown).getNextStartedActivity());
        // Each row gives a request code, the target extra expected, and the screen expected.
        Object[][] buttons = {{0, "main", Panda.class}, {1, "boost", HorseBt.class}, {2, "clean", HorseJC.class},
                {3, "cooler", HorseCC.class}, {5, "appsmanager", BearMg.class}};
        for (Object[] b : buttons) {
            SheepSp sp = tap((Integer) b[0]);
            // Idling lets the failed ad load answer, after which SheepSp is expected to open the
            // screen and finish.
            ShadowLooper.idleMainLooper();
            assertOpened((Class<?>) b[2], (String) b[1], sp);
        }
    }

    @Test
    public void aLoadedInterstitialOpensTheScreenAndShowsOverIt() {
        AdStandIn.fill = true;
        // StatsReporter.recorded is static and may already hold earlier entries, so the test
        // checks a count of one more than this baseline.
        int reports = StatsReporter.recorded.size();
        SheepSp sp = tap(1);
        ShadowLooper.idleMainLooper();
        assertOpened(HorseBt.class, "boost", sp);
        // the impression of the shown interstitial is reported
        assertEquals(reports + 1, StatsReporter.recorded.size());
    }

    @Test
    public void withoutANetworkNoAdIsAskedAndTheScreenOpensAfterFiveSeconds() {
        AdStandIn.fill = true;
        // A null active network means there is no connection, so no ad request is expected even
        // though fill is on.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        long opened = SystemClock.uptimeMillis();
        SheepSp sp = tap(2);
        // Idles up to 4999 ms after `opened`, minus time already spent in setup, e.g. 4969 ms if
        // setup took 30 ms; no screen may have opened yet.
        ShadowLooper.idleMainLooper(opened + 4999 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        assertNull(shadowOf(sp).getNextStartedActivity());
        // One more millisecond reaches exactly 5000 ms, the moment the screen is expected to open.
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertOpened(HorseJC.class, "clean", sp);
    }
}
