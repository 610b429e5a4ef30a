/*
 * Tests ad screens from the base modules and the app's NativeAdDialog, using the static
 * AdStandIn.fill switch. With fill set, each screen is expected to bind AdStandIn's title, body or
 * call-to-action. Without it, each screen is expected to stay empty but still close when tapped.
 * popup and adDialog build each screen the way its caller would. They idle the main looper so the
 * asynchronous ad load has answered before the test asserts, and noAd clears the switch after
 * every test.
 */
package com.ralrobex.memory.booster.pro.adscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.fw.basemodules.ad.AdStandIn;
import com.fw.basemodules.ad.display.model.AdItem;
import com.fw.basemodules.ad.loader.AdLoader;
import com.fw.basemodules.ad.tracking.AdClickTracker;
import com.fw.basemodules.animal.ButterflyNoPadding;
import com.fw.basemodules.animal.SwallowLargeCard;
import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.device.AdLoadTask;
import com.ralrobex.memory.booster.pro.device.PrefUtils;
import com.ralrobex.memory.booster.pro.traffic.NativeAdDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The maker's ad popups, opened by their intents, and the app's ad dialog after a file delete. */
@RunWith(RobolectricTestRunner.class)
public class AdPopupsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void noAd() {
        // The field is static and survives between tests, so leaving it on would hand a filled ad
        // to the next test.
        AdStandIn.fill = false;
    }

    private ButterflyNoPadding popup(int viewId) {
        // start only sends an intent; the intent Robolectric recorded is then built into the
        // activity. Each call in the test passes its own viewId (61, then 62).
        ButterflyNoPadding.start(app, null, "key", 1, viewId, 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ButterflyNoPadding popup = Robolectric.buildActivity(ButterflyNoPadding.class, intent).setup().get();
        // Lets the posted ad load finish before the caller reads the views.
        ShadowLooper.idleMainLooper();
        return popup;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void popupBindsTheLoadedAdAndStaysEmptyWithoutOne() {
        AdStandIn.fill = true;
        ButterflyNoPadding withAd = popup(61);
        assertEquals(AdStandIn.TITLE, text(withAd, R.id.pause_ad_title));
        assertEquals(AdStandIn.CALL_TO_ACTION, text(withAd, R.id.ad_open_link));
        // With an ad bound, exactly one view is expected inside adChoicesContainer.
        assertEquals(1, withAd.adChoicesContainer.getChildCount());
        AdStandIn.fill = false;
        ButterflyNoPadding empty = popup(62);
        assertEquals("", text(empty, R.id.pause_ad_title));
        // Without an ad, the popup stays open until its close view is clicked.
        assertFalse(empty.isFinishing());
        empty.findViewById(R.id.ad_close).performClick();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void largeCardBindsTheAdAndATapOnItIsTrackedAndCloses() {
        Intent intent = new Intent(app, SwallowLargeCard.class).putExtra("key", "card").putExtra("type", 1).putExtra("view_id", 105);
        SwallowLargeCard empty = Robolectric.buildActivity(SwallowLargeCard.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("", text(empty, R.id.ad_title));
        // With no ad bound, a click on footer_layout is still expected to finish the card.
        empty.findViewById(R.id.footer_layout).performClick();
        assertTrue(empty.isFinishing());

        AdStandIn.fill = true;
        // putExtra overwrites view_id on the same intent object, so this card asks for entry 106
        // while key and type stay the same.
        SwallowLargeCard card = Robolectric.buildActivity(SwallowLargeCard.class, intent.putExtra("view_id", 106)).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(AdStandIn.TITLE, text(card, R.id.ad_title));
        assertEquals(AdStandIn.BODY, text(card, R.id.ad_content));
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP at (1, 1) counts as the tap. It is expected to store view id 106 and
        // key "card" in AdClickTracker's static fields and to finish the card.
        card.findViewById(R.id.ad_layout).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(106, AdClickTracker.clickViewId);
        assertEquals("card", AdClickTracker.clickKey);
        assertTrue(card.isFinishing());
    }

    @Test
    public void adLoadTaskTellsItsCallbackWhenNoAdComes() {
        // AsyncTask work runs inline on execute instead of on a pool thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A one-element array, so the anonymous callback can set the flag from inside its method.
        final boolean[] failed = {false};
        new AdLoadTask(app, 31, new AdLoadTask.AdLoadCallback() {
            @Override
            public void onAdLoaded(AdItem ad) {
            }

            @Override
            public void onAdFailed() {
                failed[0] = true;
            }
        }, false).execute(new Void[0]);
        // The task's result reaches the callback through the main looper, so the looper has to be
        // idled before the flag is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(failed[0]);
    }

    /** As FoxLF's delete task asks for it: the dialog only shows once an ad is there. */
    private NativeAdDialog adDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NativeAdDialog dialog = new NativeAdDialog(activity);
        dialog.adLoader = AdLoader.getInstance(activity);
        // Removing the listener before adding it keeps it registered only once for entry 33, even
        // if a listener was left over from before.
        dialog.adLoader.removeListener(33, dialog.adListener);
        dialog.adLoader.addListener(33, dialog.adListener);
        dialog.adLoader.load(33);
        ShadowLooper.idleMainLooper();
        // Removed again once the load has answered, so the loader holds no reference to this
        // dialog when later code reuses it.
        dialog.adLoader.removeListener(33, dialog.adListener);
        return dialog;
    }

    @Test
    public void adDialogShowsOnlyWithAnAdAndCountsTheShow() {
        // Without an ad, the dialog stays hidden and the int under hm_et_display_num stays 0.
        assertFalse(adDialog().dialog.isShowing());
        assertEquals(0, PrefUtils.readInt(app, "hm_et_display_num"));
        AdStandIn.fill = true;
        NativeAdDialog shown = adDialog();
        assertTrue(shown.dialog.isShowing());
        assertEquals(AdStandIn.CALL_TO_ACTION, ((TextView) shown.dialog.findViewById(R.id.rz)).getText().toString());
        // The count goes up only when the dialog has actually shown, here from 0 to 1.
        assertEquals(1, PrefUtils.readInt(app, "hm_et_display_num"));
    }
}
