/*
 * Exercises notification cleaning end to end in Robolectric: the access guide, the listener
 * service that intercepts posted notifications, the Tiger list that shows and clears them, the
 * server-fed rules on which apps are intercepted, and the smart-lock receiver. Apps are installed
 * into the shadow PackageManager and the app list is synced before the service is built.
 * Notifications are added to the shadow's active list and passed to onNotificationPosted by hand;
 * saving runs off the main thread, so results are polled with await.
 */
package com.ralrobex.memory.booster.pro.notifclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.basemodules.net.ApiClient;
import com.fw.basemodules.net.ConfigServer;
import com.fw.basemodules.utils.LockScreenUtils;
import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.animal.NotificationTargetActivity;
import com.ralrobex.memory.booster.pro.animal.Tiger;
import com.ralrobex.memory.booster.pro.animal.TigerGd;
import com.ralrobex.memory.booster.pro.apps.AppHelper;
import com.ralrobex.memory.booster.pro.model.AppListManager;
import com.ralrobex.memory.booster.pro.notify.notification.NotificationHelper;
import com.ralrobex.memory.booster.pro.notify.notification.NotificationRecords;
import com.ralrobex.memory.booster.pro.ptoer.MnNBR;
import com.ralrobex.memory.booster.pro.ptoes.NotificationCleanService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationListenerService;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class NotificationCleanTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void twoAppsNotificationsAreCleanedListedOpenedAndCleared() throws Exception {
        // The system binds a notification listener only if it declares this permission, so the
        // manifest entry is checked first.
        ServiceInfo declared = app.getPackageManager().getServiceInfo(new ComponentName(app, NotificationCleanService.class), 0);
        assertEquals("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE", declared.permission);
        // HomeFragment opens the guide while access is missing; it sends the user to the settings.
        ActivityController<TigerGd> guide = Robolectric.buildActivity(TigerGd.class,
                new Intent(app, TigerGd.class).putExtra("page_from", "slide_menu")).setup();
        guide.get().findViewById(R.id.notification_guide_button).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        grantAccess();
        // Once access is granted, resuming the guide starts Tiger; that intent is kept to build
        // Tiger below.
        guide.pause().resume();
        Intent cleaner = shadowOf(app).getNextStartedActivity();
        assertEquals(Tiger.class.getName(), cleaner.getComponent().getClassName());

        install("com.example.chat", false);
        install("com.example.shop", false);
        install("com.example.settings", true);
        syncAppList();
        NotificationCleanService service = Robolectric.buildService(NotificationCleanService.class).create().get();
        Intent shopTarget = new Intent().setClassName("com.example.shop", "com.example.shop.Deals");
        post(service, "com.example.chat", 11, 1000, false, new Intent().setClassName("com.example.chat", "com.example.chat.Chat"));
        post(service, "com.example.shop", 12, 2000, false, shopTarget);
        post(service, "com.example.settings", 13, 3000, false, new Intent());
        // The expected text is R.string.gv formatted with the count 2 and stripped of its HTML,
        // one for each intercepted user app.
        String blocked = Html.fromHtml(app.getString(R.string.gv, 2)).toString();
        await(() -> blocked.equals(aggregateText()));
        assertEquals(blocked, aggregateText());
        // Only the system app's notification is still active; the two user apps' ones were
        // removed.
        StatusBarNotification[] left = service.getActiveNotifications();
        assertEquals(1, left.length);
        assertEquals("com.example.settings", left[0].getPackageName());

        ActivityController<Tiger> tiger = Robolectric.buildActivity(Tiger.class, cleaner).setup();
        ListView list = tiger.get().findViewById(R.id.notification_list);
        // Tiger lists saved notifications newest first, so position 0 is the shop one posted at
        // 2000; clicking it fires its content intent and drops it from the list.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals(shopTarget.getComponent(), shadowOf(app).getNextStartedActivity().getComponent());
        assertEquals(1, list.getAdapter().getCount());
        // Clean empties the list, the saved rows and the aggregate notification with id 130.
        tiger.get().findViewById(R.id.notification_clean).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertNull(NotificationRecords.queryNotifications(app));
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(130));
        tiger.destroy();
    }

    @Test
    public void interceptRulesFollowTheServersWhiteList() throws Exception {
        // BASE_PROPERTY points ApiClient at this server only for the sync; the finally block
        // clears it and stops the server even if the sync throws.
        ConfigServer server = ConfigServer.start(new File("stubs/com/fw/basemodules/net/notify_white_lists.json"));
        System.setProperty(ApiClient.BASE_PROPERTY, server.baseAddress());
        try {
            install("com.google.android.gm", false); // on the server's list only
            install("com.whatsapp", false); // on the built-in list
            install("com.example.game", false);
            syncAppList();
        } finally {
            System.clearProperty(ApiClient.BASE_PROPERTY);
            server.stop();
        }
        // Both listed packages give false, one from the server's list and one from the built-in
        // list, while the unlisted game gives true, so both lists take effect.
        assertFalse(AppHelper.isNotificationAllowed(app, "com.google.android.gm"));
        assertFalse(AppHelper.isNotificationAllowed(app, "com.whatsapp"));
        assertTrue(AppHelper.isNotificationAllowed(app, "com.example.game"));

        grantAccess();
        NotificationCleanService service = Robolectric.buildService(NotificationCleanService.class).create().get();
        // Ids 1 and 2 come from listed apps, 3 from this app itself, and 4 is posted with quiet
        // mode off; the size check of 1 below shows none of them saved a row, while id 5 with
        // quiet mode on did.
        post(service, "com.google.android.gm", 1, 1000, false, new Intent());
        post(service, "com.whatsapp", 2, 1000, false, new Intent());
        post(service, app.getPackageName(), 3, 1000, false, new Intent());
        NotificationHelper.setQuietEnabled(app, false);
        post(service, "com.example.game", 4, 1000, false, new Intent());
        NotificationHelper.setQuietEnabled(app, true);
        post(service, "com.example.game", 5, 2000, false, new Intent());
        await(() -> NotificationRecords.queryNotifications(app) != null);
        // Posted again with the same id, a notification replaces its saved row; made ongoing, it
        // stays and its row goes.
        post(service, "com.example.game", 5, 3000, false, new Intent());
        await(() -> NotificationRecords.queryNotifications(app).get(0).postTime == 3000);
        assertEquals(1, NotificationRecords.queryNotifications(app).size());
        post(service, "com.example.game", 5, 4000, true, new Intent());
        assertNull(NotificationRecords.queryNotifications(app));
        // Five active notifications remain, the number of distinct ids posted.
        assertEquals(5, service.getActiveNotifications().length);
    }

    @Test
    public void smartLockGuideTurnsTheLockScreenOn() {
        // The receiver is invoked directly; the activity it starts finishes during create, and
        // afterwards LockScreenUtils reports the lock screen enabled.
        new MnNBR().onReceive(app, new Intent("open_smart_lock"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationTargetActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(NotificationTargetActivity.class, started).create().get().isFinishing());
        assertTrue(LockScreenUtils.isEnabled(app));
    }

    /** The app-list sync SiSS runs; AppListManager is a singleton that would keep an earlier test's context. */
    private void syncAppList() throws ReflectiveOperationException {
        // Clearing sInstance makes getInstance build a new manager on this test's application; run
        // is called directly, so the sync completes before the caller goes on.
        Field instance = AppListManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        new AppListManager.CachedSyncTask(AppListManager.getInstance(app)).run();
    }

    private void grantAccess() {
        // Android reads granted listeners from this secure setting as flattened component names;
        // writing only this component grants it alone.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationCleanService.class).flattenToString());
    }

    private void install(String pkg, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void post(NotificationCleanService service, String pkg, int id, long time, boolean ongoing, Intent target) {
        // The request code is the notification id, so content intents for different ids are kept
        // apart instead of shared.
        Notification n = new Notification.Builder(app, "c").setSmallIcon(R.drawable.ol)
                .setContentTitle(pkg).setContentText("text " + id).setOngoing(ongoing)
                .setContentIntent(PendingIntent.getActivity(app, id, target, PendingIntent.FLAG_IMMUTABLE)).build();
        // Arguments: package, op package, id, no tag, uid 10000, pid 0, the notification, this
        // process's user, no group key, and the post time, which orders the saved rows.
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, id, null, 10000, 0, n, Process.myUserHandle(), null, time);
        ((ShadowNotificationListenerService) Shadow.extract(service)).addActiveNotification(sbn);
        service.onNotificationPosted(sbn);
    }

    /** Saving runs on other threads, and the aggregate is redrawn on the main looper. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms for up to 30 seconds, draining the main looper each round; on timeout
        // it returns quietly and the caller's next assertion reports the mismatch.
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    private String aggregateText() {
        // The aggregate is posted under id 130; its RemoteViews are inflated to read the he text
        // view, and null means no aggregate is showing.
        Notification aggregate = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(130);
        return aggregate == null ? null
                : ((TextView) aggregate.contentView.apply(app, null).findViewById(R.id.he)).getText().toString();
    }
}
