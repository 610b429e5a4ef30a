/*
 * Robolectric tests that drive the reminder notifiers and check which notices get posted, with
 * what text and what click intent. Each test first fixes the conditions the notifiers read: the
 * local hour, through the default time zone; battery level and plug state, through a sticky
 * broadcast; memory use, through the shadow ActivityManager; and keys in the "deepclearclean"
 * preferences. Delayed reminders are run by advancing the main looper. Notices are then read back
 * by id from the shadow NotificationManager through posted and opened. Static state shared across
 * tests (StatsReporter.recorded, StatsTracker.lastReachTime, AppsflyerReceiver.referrerHandled) is
 * reset by the test that relies on it, and the default zone is restored after each test.
 */
package com.ralrobex.memory.booster.pro.reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.fw.basemodules.ad.task.AdTask;
import com.fw.basemodules.ad.task.impl.notice.AppLockNoticeTask;
import com.fw.basemodules.ad.task.impl.notice.MemoryNoticeTask;
import com.fw.basemodules.ad.task.impl.notice.ProNoticeTask;
import com.fw.basemodules.stats.StatsReporter;
import com.fw.basemodules.utils.LockScreenUtils;
import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.animal.BearSMg;
import com.ralrobex.memory.booster.pro.animal.HorseBt;
import com.ralrobex.memory.booster.pro.device.AppsLockerNotifier;
import com.ralrobex.memory.booster.pro.device.LockScreenGuideNotifier;
import com.ralrobex.memory.booster.pro.device.MemoryUtils;
import com.ralrobex.memory.booster.pro.device.ReminderDispatcher;
import com.ralrobex.memory.booster.pro.device.ShowNotificationCallback;
import com.ralrobex.memory.booster.pro.device.StatsTracker;
import com.ralrobex.memory.booster.pro.notify.AppCacheNotifier;
import com.ralrobex.memory.booster.pro.notify.JunkNotifier;
import com.ralrobex.memory.booster.pro.notify.NotificationCanceller;
import com.ralrobex.memory.booster.pro.ptoer.AppsflyerReceiver;
import com.ralrobex.memory.booster.pro.ptoer.MnNBR;
import com.ralrobex.memory.booster.pro.ptoes.SiSS;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    /**
     * Milliseconds in 24 hours, 86,400,000, used to move the first-launch time back by whole days
     * and as a once-a-day task interval.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);
    /**
     * The tests write the keys that the reminder code is checked against here: first launch time,
     * last shown times and the last online log time.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("deepclearclean", Context.MODE_PRIVATE);
    private final ReminderDispatcher dispatcher = new ReminderDispatcher(app);
    /**
     * JUnit builds a new instance for every test, so this holds the zone in force when each test
     * starts, before localHour replaces it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // localHour changes the JVM-wide default, which would otherwise shift the hour seen by
        // every later test.
        TimeZone.setDefault(zone);
    }

    @Test
    public void startedRemindersPostTheNoticesWhoseConditionsHold() {
        // Evening, first launch one day ago, lock screen off, battery at 80% and unplugged, memory
        // nearly free: the conditions under which both the apps locker notice and the lock screen
        // guide are expected.
        localHour(21);
        prefs.edit().putLong("SP_FIRST_LAUNCHER_TIME", System.currentTimeMillis() - DAY).commit();
        LockScreenUtils.setEnabled(app, false);
        battery(80, 0);
        memoryUsed(false);
        ReminderDispatcher.init(app);
        // init is expected to start SiSS as a service; getNextStartedService takes the first
        // queued start.
        assertEquals(SiSS.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Runs every main-thread task due within the next 30 minutes, including the reminders that
        // init schedules with a delay.
        ShadowLooper.idleMainLooper(30, TimeUnit.MINUTES);

        Intent locker = opened(115);
        assertEquals(BearSMg.class.getName(), locker.getComponent().getClassName());
        assertEquals(2, locker.getIntExtra("PAGE_TARGET", 0));
        assertEquals("apps_locker", locker.getStringExtra("target"));
        ShadowPendingIntent guide = shadowOf(posted(116).contentIntent);
        assertTrue(guide.isBroadcastIntent());
        assertEquals(MnNBR.class.getName(), guide.getSavedIntent().getComponent().getClassName());
        assertEquals("open_smart_lock", guide.getSavedIntent().getAction());
    }

    @Test
    public void appsLockerNoticeOnlyInTheEveningOfDaysOneAndFourOncePerDay() {
        AppsLockerNotifier notifier = new AppsLockerNotifier(dispatcher);
        prefs.edit().putLong("SP_FIRST_LAUNCHER_TIME", System.currentTimeMillis() - DAY).commit();
        // At 10:00 no notice, and at 21:00 none either when the first launch was two days ago; one
        // is expected four days after first launch.
        localHour(10);
        notifier.onAppLockAd(task(new AppLockNoticeTask(), 0));
        assertNull(posted(115));
        localHour(21);
        prefs.edit().putLong("SP_FIRST_LAUNCHER_TIME", System.currentTimeMillis() - 2 * DAY).commit();
        notifier.onAppLockAd(task(new AppLockNoticeTask(), 0));
        assertNull(posted(115));
        prefs.edit().putLong("SP_FIRST_LAUNCHER_TIME", System.currentTimeMillis() - 4 * DAY).commit();
        notifier.onAppLockAd(task(new AppLockNoticeTask(), 0));
        assertNotNull(posted(115));
        // Removing the shown notice means the null below comes from the once-per-day guard and not
        // from a notice that is still posted.
        nm.cancelAll();
        notifier.onAppLockAd(task(new AppLockNoticeTask(), 0));
        assertNull(posted(115));
    }

    @Test
    public void lockScreenGuideOnlyWhileTheLockScreenIsOff() {
        LockScreenUtils.setEnabled(app, true);
        AdTask task = task(new AdTask(), 0);
        // Set to 1 beforehand so that the assertion below can see the notifier reset it to 0.
        task.status = 1;
        new LockScreenGuideNotifier(dispatcher).onShowGuide(task);
        assertNull(posted(116));
        assertEquals(0, task.status);
    }

    @Test
    public void appCacheNoticeTwoMinutesAfterTheProTaskRetriedAndOncePerDay() {
        ShowNotificationCallback callback = new ShowNotificationCallback(dispatcher);
        battery(80, 0);
        memoryUsed(true);
        // A junk notice shown less than two minutes ago keeps the chain from starting.
        NotificationCanceller.saveShowTime(app, 119);
        // Memory is full, but the junk notice was recorded as just shown, so even after two
        // minutes notice 220 must not appear.
        callback.onShowNotification(task(new ProNoticeTask(), 0));
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        assertNull(posted(220));

        // 180,000 ms is three minutes, which is past the two-minute window.
        prefs.edit().putLong("show_notification_time_119", System.currentTimeMillis() - 180000).commit();
        memoryUsed(false);
        AdTask task = task(new ProNoticeTask(), 0);
        callback.onShowNotification(task);
        // Nothing is posted at once, and nothing after two minutes while memory is nearly free;
        // once memory is full, the next two-minute check posts the notice, so the check repeats
        // instead of giving up.
        assertNull(posted(220));
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        assertNull(posted(220));
        memoryUsed(true);
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        Intent boost = opened(220);
        assertEquals(HorseBt.class.getName(), boost.getComponent().getClassName());
        // Only the prefix is checked, because the suffix after "220_1" depends on the notice type
        // chosen for this show.
        assertTrue(boost.getStringExtra("from_notification").startsWith("220_1"));
        assertEquals(1, task.status);

        nm.cancelAll();
        callback.onShowNotification(task(new ProNoticeTask(), 0));
        // Six minutes covers several two-minute checks, and none of them may post a second notice
        // on the same day.
        ShadowLooper.idleMainLooper(6, TimeUnit.MINUTES);
        assertNull(posted(220));
    }

    @Test
    public void memoryNoticeOfType11CarriesItsTitle() {
        battery(80, 0);
        memoryUsed(true);
        Notification notice = null;
        // The notice type varies between shows, so the shown flag is cleared and the notice
        // reshown up to 300 times until one of type "220_11" appears.
        for (int i = 0; i < 300 && notice == null; i++) {
            NotificationCanceller.setShown(app, 220, false);
            assertTrue(AppCacheNotifier.showNotification(app));
            if ("220_11".equals(opened(220).getStringExtra("from_notification"))) {
                notice = posted(220);
            }
        }
        // apply inflates the notice's RemoteViews into a real view so that the text of R.id.he can
        // be read; the expected title goes through Html.fromHtml to compare plain text.
        View view = notice.contentView.apply(app, null);
        assertEquals(Html.fromHtml(app.getString(R.string.reminder_memory_title)).toString(),
                ((TextView) view.findViewById(R.id.he)).getText().toString());
    }

    @Test
    public void oneLineJunkNoticeCarriesItsText() {
        assertTrue(JunkNotifier.showNotificationOfType(app, 12));
        View notice = posted(119).contentView.apply(app, null);
        String text = ((TextView) notice.findViewById(R.id.he)).getText().toString();
        // The text must start with a non-empty size, then " of junk files found. ", then string
        // eu; it is passed as the message so that a mismatch prints it.
        assertTrue(text, text.matches(".+ of junk files found\\. " + app.getString(R.string.eu)));
        assertEquals(app.getString(R.string.el), ((TextView) notice.findViewById(R.id.le)).getText().toString());
    }

    @Test
    public void chargeNoticeWhenUnpluggedAtTwentyPercentOncePerDay() {
        ShowNotificationCallback callback = new ShowNotificationCallback(dispatcher);
        // A memory task with a one-hour interval, run just after a clean was recorded as complete,
        // is expected to end with status 0.
        AdTask memory = task(new MemoryNoticeTask(), 60 * 60 * 1000L);
        memory.status = 1;
        prefs.edit().putLong("clean_complete_last_time", System.currentTimeMillis()).commit();
        callback.onShowNotification(memory);
        assertEquals(0, memory.status);

        // At 15% on AC power no charge notice is posted; unplugged at exactly 20%, one is.
        battery(15, BatteryManager.BATTERY_PLUGGED_AC);
        callback.onShowNotification(task(new ProNoticeTask(), DAY));
        assertNull(posted(121));
        battery(20, 0);
        callback.onShowNotification(task(new ProNoticeTask(), DAY));
        Intent saver = opened(121);
        assertEquals(HorseBt.class.getName(), saver.getComponent().getClassName());
        assertEquals("121", saver.getStringExtra("from_notification"));
        nm.cancelAll();
        callback.onShowNotification(task(new ProNoticeTask(), DAY));
        assertNull(posted(121));
    }

    @Test
    public void syncLogsOnlineOncePerTenMinutesAndReportsEveryRun() throws InterruptedException {
        // Clearing the recorded reports, the reach time and the stored online time makes the first
        // run count as the first online log.
        StatsReporter.recorded.clear();
        StatsTracker.lastReachTime = 0;
        prefs.edit().remove("ONLINE_LOG_LAST_TIME").commit();
        // handleIntent runs SiSS's work on the test thread, but the online record arrives on
        // another thread, hence awaitOnline.
        Robolectric.buildIntentService(SiSS.class, new Intent(app, SiSS.class)).create().handleIntent();
        awaitOnline(1);
        long logged = prefs.getLong("ONLINE_LOG_LAST_TIME", 0);
        assertTrue(logged > 0 && StatsTracker.lastReachTime > 0);
        Robolectric.buildIntentService(SiSS.class, new Intent(app, SiSS.class)).create().handleIntent();
        // A second run within ten minutes must leave the stored time unchanged.
        assertEquals(logged, prefs.getLong("ONLINE_LOG_LAST_TIME", 0));
        // Eleven minutes ago is past the ten-minute gap, so the third run logs online again.
        prefs.edit().putLong("ONLINE_LOG_LAST_TIME", System.currentTimeMillis() - 11 * 60 * 1000L).commit();
        Robolectric.buildIntentService(SiSS.class, new Intent(app, SiSS.class)).create().handleIntent();
        awaitOnline(2);
        // One "report null" per run, three runs in all, whether or not that run logged online.
        assertEquals(3, count("report null"));
    }

    @Test
    public void firstInstallReferrerIsStored() {
        // Clears the static flag so that the first broadcast below is handled as the first
        // referrer.
        AppsflyerReceiver.referrerHandled = false;
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=store"));
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=other"));
        // Delivers both queued broadcasts; only the first referrer must be kept under INST_SRC_BP.
        ShadowLooper.idleMainLooper();
        assertEquals("utm_source=store", PreferenceManager.getDefaultSharedPreferences(app).getString("INST_SRC_BP", null));
    }

    /** Sets the default zone so that the local hour now is the given one. */
    private static void localHour(int hour) {
        // The offset is first taken in 0..23, then values over 12 become negative, giving -11..+12
        // hours; with UTC 03:xx and hour 21, (21 - 3 + 24) % 24 = 18, which becomes -6, and 03:xx
        // at UTC-6 is 21:xx of the day before.
        int offset = (hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 24) % 24;
        TimeZone.setDefault(new SimpleTimeZone((offset > 12 ? offset - 24 : offset) * 3600000, "test"));
    }

    private void battery(int level, int plugged) {
        // Sticky, so a later registerReceiver with a null receiver returns this intent; with scale
        // 100 the level is a percentage, and plugged 0 means on battery.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
    }

    private void memoryUsed(boolean high) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // availMem 0 makes memory fully used; total memory as available makes it almost unused.
        info.availMem = high ? 0 : MemoryUtils.getTotalMemory();
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(info);
    }

    private AdTask task(AdTask task, long interval) {
        // The notifiers take their context and repeat interval, in milliseconds, from these public
        // fields.
        task.context = app;
        task.interval = interval;
        return task;
    }

    private Notification posted(int id) {
        // Null when no notification with this id is posted.
        return shadowOf(nm).getNotification(id);
    }

    private Intent opened(int id) {
        // Fails unless the click intent starts an activity; returns the Intent wrapped in the
        // PendingIntent.
        ShadowPendingIntent content = shadowOf(posted(id).contentIntent);
        assertTrue(content.isActivityIntent());
        return content.getSavedIntent();
    }

    private void awaitOnline(int n) throws InterruptedException {
        // Polls at most 600 times 50 ms, 30 seconds in all, then requires exactly n, so an extra
        // online record also fails.
        for (int i = 0; i < 600 && count("online") < n; i++) {
            Thread.sleep(50);
        }
        assertEquals(n, count("online"));
    }

    private static int count(String prefix) {
        int n = 0;
        // Iterates under the list's lock, because reports may still be added from another thread
        // while awaitOnline polls.
        synchronized (StatsReporter.recorded) {
            for (String s : StatsReporter.recorded) {
                n += s.startsWith(prefix) ? 1 : 0;
            }
        }
        return n;
    }
}
