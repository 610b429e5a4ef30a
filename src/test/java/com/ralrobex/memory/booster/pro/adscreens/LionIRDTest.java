/*
 * Tests LionIRD, which acts on a notification tap using only the intent's extras. For the app
 * notification, it is expected to open the store details page for the pkg extra and finish at
 * once. For the interstitial (is_inter), it is expected to post a NotifyEvent carrying the nid and
 * index on the default EventBus and to open vidurl. In that case it stays open until a CloseEvent
 * arrives. Taps collects the posted events.
 */
package com.ralrobex.memory.booster.pro.adscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.fw.basemodules.animal.LionIRD;
import com.fw.basemodules.event.CloseEvent;
import com.fw.basemodules.event.NotifyEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** LionIRD, the invisible screen a tap on one of the base modules' notifications opens. */
@RunWith(RobolectricTestRunner.class)
public class LionIRDTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * EventBus delivers an event to public onEvent methods whose parameter type matches, so both
     * the class and the method have to be public.
     */
    public static class Taps {
        final List<NotifyEvent> events = new ArrayList<>();

        public void onEvent(NotifyEvent event) {
            events.add(event);
        }
    }

    private LionIRD tap(Intent intent) {
        // setClass overwrites the component, so callers only need to supply the extras.
        return Robolectric.buildActivity(LionIRD.class, intent.setClass(app, LionIRD.class)).setup().get();
    }

    @Test
    public void anAppNotificationOpensTheAppAndFinishes() {
        LionIRD trampoline = tap(new Intent().putExtra("nid", 10001).putExtra("key", "k").putExtra("pkg", "com.example.game"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.example.game", opened.getDataString());
        assertTrue(trampoline.isFinishing());
    }

    @Test
    public void anInterstitialTapIsPostedAndWaitsForCloseEvent() {
        Taps taps = new Taps();
        EventBus.getDefault().register(taps);
        LionIRD trampoline = tap(new Intent().putExtra("nid", 10005).putExtra("index", 2).putExtra("is_inter", true)
                .putExtra("vidurl", "https://example.com/song"));
        // The event is posted while the activity is being set up, so the subscriber can be removed
        // before asserting; this also keeps it off the shared default bus in later tests.
        EventBus.getDefault().unregister(taps);
        assertEquals(1, taps.events.size());
        assertEquals(10005, taps.events.get(0).notificationId);
        assertEquals(2, taps.events.get(0).index);
        assertEquals("https://example.com/song", shadowOf(app).getNextStartedActivity().getDataString());
        // Unlike the app notification, the interstitial case leaves the screen open after starting
        // the link.
        assertFalse(trampoline.isFinishing());
        // The default bus calls subscribers on the posting thread, so the finish can be seen on
        // the very next line.
        EventBus.getDefault().post(new CloseEvent());
        assertTrue(trampoline.isFinishing());
    }
}
