/*
 * Runs a background service that watches which app is in the foreground and covers locked apps
 * with a pattern-lock overlay. A watcher thread polls the foreground package every 1.5 seconds and
 * decides whether that app needs locking. When it does, it sends message 1 to a main-thread
 * handler, which fills in and shows the overlay and then pauses the watcher. Messages 2 to 4 on
 * the same handler record an unlock or a dismissal and resume polling. The state flags and
 * unlockedPackage are shared by both threads, and every write to them happens under the stateFlags
 * monitor; pause and resume hand off through wait/notifyAll on the thread object.
 */
package com.ralrobex.memory.booster.pro.ptoes;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.apps.AppHelper;
import com.ralrobex.memory.booster.pro.device.CleanUtils;
import com.ralrobex.memory.booster.pro.model2.LockSettingsChangedEvent;
import com.ralrobex.memory.booster.pro.model2.StringBox;
import com.ralrobex.memory.booster.pro.traffic.LockOverlayAdListener;
import com.ralrobex.memory.booster.pro.traffic.PatternLockOverlay;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.fw.basemodules.ad.loader.AdLoader;
import com.fw.basemodules.ad.config.AdConfig;
import com.fw.basemodules.ad.config.AdConfigLoader;
import com.fw.basemodules.ad.config.AdPlacement;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class AppLockService extends Service {

    private ActivityManager activityManager;
    private ForegroundWatcher watcher;
    private Thread watcherThread;
    private BroadcastReceiver screenReceiver;

    private SharedPreferences prefs;

    /**
     * Packages unlocked since the last screen-on. They are consulted only when lockForever is set,
     * and they are also stored in prefs so that a restart within an hour keeps them.
     */
    private HashSet<String> unlockedApps;
    private HashSet<String> lockedApps;
    /**
     * SHOW_UNLOCK means a lock was requested and not yet resolved; UNLOCK_SUCCESS means an
     * unlocked package is still in front. While either is true the watcher starts no new lock.
     */
    private HashMap<String, Boolean> stateFlags;
    private PatternLockOverlay overlay;
    /**
     * Milliseconds a package stays unlocked after the user leaves it. A negative setting turns on
     * lockForever, which keeps apps unlocked until the screen-on reset.
     */
    private long lockDelay;
    private boolean lockForever;
    private String delayText;
    /**
     * Time each package was left after an unlock, written by the watcher and compared against
     * lockDelay.
     */
    private HashMap<String, Long> recentUnlockTimes;
    private Handler uiHandler = null;

    /**
     * Package currently treated as unlocked. It is set on unlock or on a grace-period hit, and
     * cleared once another app comes to the front.
     */
    private String unlockedPackage;

    /**
     * Scans the running services for this class name and starts the service only when none
     * matches. If the ActivityManager is null, running stays false and the service is started
     * anyway.
     */
    public static void startIfNotRunning(Context context) {
        boolean running = false;
        String targetClzName = AppLockService.class.getName();
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        if (manager != null) {
            List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
            if (runningServices != null && runningServices.size() > 0) {
                for (int i = 0; i < runningServices.size(); i++) {
                    ActivityManager.RunningServiceInfo serviceInfo = runningServices.get(i);
                    if (serviceInfo.service.getClassName().equals(targetClzName)) {
                        running = true;
                        break;
                    }
                }
            }
        }

        if (!running) {
            Intent i = new Intent(context, AppLockService.class);
            context.startService(i);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; returning null refuses binding.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        overlay = new PatternLockOverlay(this, windowManager, haibison.android.lockpattern.utils.AlpSettings.Security.getPattern(this));
        activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        prefs = getSharedPreferences("deepclearclean", MODE_PRIVATE);

        // The setting is in seconds, so 30 becomes 30000 ms and the text is formatted from 30. A
        // negative value stays negative and sets lockForever.
        lockDelay = 1000L * CleanUtils.getAppLockDelayTime(this);
        delayText = CleanUtils.formatDelayTime(this, lockDelay / 1000L);
        lockForever = lockDelay < 0;

        unlockedApps = new HashSet<String>();
        String unlocked = prefs.getString("UNLOCKED_APPS", "");
        // At least one ':' is needed for a pkg/time pair. Any parse failure leaves the set empty.
        if (!TextUtils.isEmpty(unlocked) && unlocked.contains(":")) {
            try {
                // stored as "pkg:time:pkg:time..."; restored only if the last unlock is less than an hour old
                String[] strs = unlocked.split(":");
                // An odd count is ignored as malformed. Only the last timestamp is checked:
                // "a:100:b:200" restores both a and b when 200 is recent enough.
                if (strs.length % 2 == 0) {
                    long lastUnlockTime = Long.parseLong(strs[strs.length - 1]);
                    if (System.currentTimeMillis() - lastUnlockTime < 3600000L) {
                        for (int i = 0; i < strs.length; i += 2) {
                            unlockedApps.add(strs[i]);
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
        lockedApps = AppHelper.getLockedAppPackages(this);
        stateFlags = new HashMap<String, Boolean>();
        stateFlags.put("SHOW_UNLOCK", false);
        stateFlags.put("UNLOCK_SUCCESS", false);
        recentUnlockTimes = new HashMap<String, Long>();

        // Created on the main thread in onCreate, so every case below runs there; the watcher only
        // sends messages.
        uiHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                switch (msg.what) {
                case 1:
                    // locked app opened
                    String lockPackage = (String) msg.obj;
                    // SHOW_UNLOCK is set before the overlay is built, so a poll that runs
                    // meanwhile does not queue a second lock.
                    synchronized (stateFlags) {
                        stateFlags.put("SHOW_UNLOCK", true);
                        stateFlags.put("UNLOCK_SUCCESS", false);
                    }
                    AdLoader.getInstance(AppLockService.this).load(16);
                    // Clears whatever the previous package left on the overlay before filling it
                    // for this one.
                    overlay.packageName = lockPackage;
                    overlay.patternView.clearPattern();
                    overlay.appIcon.setImageDrawable(null);
                    overlay.appNameText.setText("");
                    overlay.adContainer.setVisibility(View.GONE);
                    overlay.nativeAdLayout.setVisibility(View.GONE);
                    overlay.patternView.hideTrack = CleanUtils.isHideTrackEnabled(overlay.context);
                    // With no package name, the generic message is shown instead of an icon and
                    // label.
                    if (overlay.packageName != null && !TextUtils.isEmpty(overlay.packageName)) {
                        Drawable icon = CleanUtils.getAppIcon(overlay.context, overlay.packageName);
                        if (icon != null) {
                            overlay.appIcon.setImageDrawable(icon);
                        }
                        overlay.appNameText.setText(AppHelper.getAppLabel(overlay.context, overlay.packageName));
                        overlay.messageText.setVisibility(View.GONE);
                        if (icon != null) {
                            overlay.lockedAppIcon.setImageDrawable(icon);
                        }
                        else {
                            overlay.lockedAppIcon.setImageResource(R.drawable.qb);
                        }
                        overlay.lockedAppName.setText(AppHelper.getAppLabel(overlay.context, overlay.packageName));
                    }
                    else {
                        overlay.messageText.setVisibility(View.VISIBLE);
                    }
                    try {
                        // The overlay is handed this same handler.
                        overlay.handler = uiHandler;
                        // Ads and the window attach run only when the overlay is not already on
                        // screen. Otherwise only its contents were refreshed above.
                        if (!overlay.showing) {
                            overlay.adLoader = AdLoader.getInstance(overlay.context.getApplicationContext());
                            // The banner is created once, and later shows reuse the child already
                            // in the container.
                            if (overlay.adContainer.getChildCount() <= 0) {
                                AdConfig adConfig = AdConfigLoader.load(overlay.context, 18, null);
                                String bannerId;
                                AdConfig.AdConfigItem configItem;
                                AdPlacement placement;
                                // The banner id is taken from the first placement of the first
                                // config item, and only when its platform is 1. Any missing piece
                                // gives null and no banner.
                                if (adConfig != null && adConfig.items != null && adConfig.items.size() > 0
                                        && (configItem = adConfig.items.get(0)) != null && configItem.placements != null
                                        && configItem.placements.size() > 0
                                        && (placement = configItem.placements.get(0)) != null && placement.platform == 1) {
                                    bannerId = placement.placementId;
                                }
                                else {
                                    bannerId = null;
                                }
                                if (!TextUtils.isEmpty(bannerId)) {
                                    overlay.adView = new AdView(overlay.context, bannerId, AdSize.BANNER_HEIGHT_50);
                                    overlay.adContainer.addView(overlay.adView);
                                    overlay.adView.setAdListener(new LockOverlayAdListener(overlay));
                                    overlay.adView.loadAd();
                                }
                            }
                            overlay.adLoader.addListener(16, overlay.adListener);
                            // If the slot already holds an ad, the first placement id of its
                            // config is recorded and the ad is shown now.
                            overlay.nativeAdSource = overlay.adLoader.getAd(16);
                            if (overlay.nativeAdSource != null) {
                                AdConfig.AdConfigItem adItem = overlay.nativeAdSource.getItem();
                                if (adItem != null && adItem.placements != null && adItem.placements.size() > 0) {
                                    overlay.placementId = adItem.placements.get(0).placementId;
                                }
                                overlay.showNativeAd();
                            }
                            // Attaching the view can throw, so showing is set only after it
                            // succeeds.
                            overlay.windowManager.addView(overlay.rootLayout, overlay.windowParams);
                            overlay.showing = true;
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        // No overlay is up: the watcher keeps polling, so the next lock message
                        // tries again.
                        synchronized (stateFlags) {
                            stateFlags.put("SHOW_UNLOCK", false);
                        }
                        break;
                    }
                    // Polling stops while the overlay is up; message 2, 3 or 4 resumes it.
                    pauseWatcher();
                    break;
                case 2:
                    // pattern entered correctly
                    String unlockPackage = (String) msg.obj;
                    synchronized (stateFlags) {
                        stateFlags.put("SHOW_UNLOCK", false);
                        stateFlags.put("UNLOCK_SUCCESS", true);
                        unlockedPackage = unlockPackage;
                    }
                    // Appends "pkg:time" to the stored list so that onCreate can restore it,
                    // turning "a:100" into "a:100:b:200".
                    if (!TextUtils.isEmpty(unlockPackage)) {
                        unlockedApps.add(unlockPackage);
                        String value = prefs.getString("UNLOCKED_APPS", "");
                        if (!TextUtils.isEmpty(value)) {
                            value += ":";
                        }
                        else {
                            value = "";
                        }
                        value += unlockPackage + ":" + System.currentTimeMillis();
                        prefs.edit().putString("UNLOCKED_APPS", value).commit();
                    }
                    String appName = AppHelper.getAppLabel(AppLockService.this, unlockPackage);
                    String showMsg = null;
                    // With lockForever the toast is built from the app name; otherwise it is built
                    // from the delay text.
                    if (lockForever) {
                        showMsg = getString(R.string.k7, appName);
                    }
                    else {
                        showMsg = getString(R.string.k6, delayText);
                    }
                    Toast.makeText(AppLockService.this, showMsg, Toast.LENGTH_SHORT).show();
                    resumeWatcher();
                    break;
                // Both codes end the attempt without an unlock: the flags and unlockedPackage are
                // cleared, and polling resumes after 500 ms.
                case 3:
                case 4:
                    synchronized (stateFlags) {
                        stateFlags.put("SHOW_UNLOCK", false);
                        stateFlags.put("UNLOCK_SUCCESS", false);
                        unlockedPackage = null;
                    }
                    Handler resumeHandler = new Handler();
                    resumeHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resumeWatcher();
                        }
                    }, 500);
                    break;
                }
            }
        };

        // The thread is created here but started in onStartCommand.
        watcher = new ForegroundWatcher();
        watcherThread = new Thread(watcher);

        // ScreenStateReceiver posts pauseTask and resetStateTask through this handler onto the
        // main thread.
        mainHandler = new Handler();
        
        // Screen-off posts this 500 ms late, and screen-on removes it if it has not run yet.
        pauseTask = new Runnable() {
            @Override
            public void run() {
                pauseWatcher();
            }
        };
        // Screen-on reset: every unlock is forgotten, both in memory and in prefs, so each locked
        // app asks for the pattern again. It also resumes the watcher that was paused at
        // screen-off.
        resetStateTask = new Runnable() {
            @Override
            public void run() {
                unlockedApps.clear();
                prefs.edit().putString("UNLOCKED_APPS", "").commit();
                recentUnlockTimes.clear();
                synchronized (stateFlags) {
                    stateFlags.put("SHOW_UNLOCK", false);
                    stateFlags.put("UNLOCK_SUCCESS", false);
                    unlockedPackage = null;
                }
                resumeWatcher();
            }
        };
        
        screenReceiver = new ScreenStateReceiver(this);
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, screenFilter);
        // Subscribes onEvent to LockSettingsChangedEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand can run many times, and starting a thread twice throws, so the thread is
        // started only while it is still NEW.
        if (watcherThread.getState() == Thread.State.NEW) {
            watcherThread.start();
        }
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    /**
     * Reloads the locked list and the delay while the watcher is paused, then wakes it. The swap
     * is made under the old set's monitor.
     */
    public void onEvent(LockSettingsChangedEvent event) {
        pauseWatcher();

        synchronized (lockedApps) {
            lockedApps = AppHelper.getLockedAppPackages(this);
            lockDelay = 1000L * CleanUtils.getAppLockDelayTime(this);
            delayText = CleanUtils.formatDelayTime(this, lockDelay / 1000L);
            lockForever = lockDelay < 0;
        }

        resumeWatcher();
    }

    @Override
    public void onDestroy() {
        // A watcher waiting while paused is woken, and then ends without polling again.
        watcher.stopped = true;
        synchronized (watcherThread) {
            watcherThread.notifyAll();
        }
        // Drops a pending screen-off pause so it cannot run after the service is gone.
        mainHandler.removeCallbacks(pauseTask);
        unregisterReceiver(screenReceiver);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    
    Handler mainHandler;
    Runnable pauseTask;
    Runnable resetStateTask;

    /**
     * Only sets the flag. The watcher checks it at the top of its loop, so one poll already under
     * way still finishes.
     */
    final void pauseWatcher() {
        watcher.paused = true;
    }

    /**
     * notifyAll must hold the same monitor the watcher waits on to wake it.
     */
    private void resumeWatcher() {
        watcher.paused = false;
        synchronized (watcherThread) {
            watcherThread.notifyAll();
        }
    }

    public final class ForegroundWatcher implements Runnable {

        /**
         * This app and the system UI are never locked, so showing the overlay or pulling down the
         * shade does not count as leaving the unlocked app.
         */
        private String ownPackage = getPackageName();
        boolean stopped = false;
        boolean paused = false;

        /**
         * On API 21+ it replays the last hour of usage events and keeps the package of the latest
         * MOVE_TO_FOREGROUND: events A, B, A give A. No such event gives null. Older versions read
         * the top task. Any exception also gives null, and the loop skips null.
         */
        private String getForegroundPackage() {
            String packageName = null;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    long currentTime = System.currentTimeMillis();
                    UsageStatsManager usageStatsManager = (UsageStatsManager)getApplicationContext().getSystemService(Context.USAGE_STATS_SERVICE);
                    UsageEvents.Event event = new UsageEvents.Event();
                    UsageEvents usageEvents = usageStatsManager.queryEvents(currentTime - 1000L * 3600L, currentTime);
                    String lastPkgName = "";
                    while (usageEvents.hasNextEvent()) {
                        usageEvents.getNextEvent(event);
                        if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                            lastPkgName = event.getPackageName();
                        }
                    }

                    if (!TextUtils.isEmpty(lastPkgName)) {
                        packageName = lastPkgName;
                    }
                }
                else {
                    packageName = activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
                }
            }
            catch (Exception e) {
            }
            return packageName;
        }

        @Override
        public void run() {
            while (!stopped) {
                // A single wait() without a loop. A spurious wakeup or interrupt continues polling
                // even while still paused. The flags are read again under the monitor, so a resume
                // or stop between the two reads is not missed.
                if (paused) {
                    synchronized (watcherThread) {
                        try {
                            if (paused && !stopped) {
                                watcherThread.wait();
                            }
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (stopped) {
                        break;
                    }
                }

                String foregroundPackage = getForegroundPackage();
                if (null != foregroundPackage) {
                    // After an unlock, the first poll that finds some other app in front records
                    // the time the unlocked app was left and ends the unlocked state. The delay
                    // therefore counts from leaving the app, not from unlocking it.
                    if (stateFlags.get("UNLOCK_SUCCESS") && unlockedPackage != null) {
                        if (!foregroundPackage.equals(ownPackage)
                                && !foregroundPackage.equals("com.android.systemui")
                                && !foregroundPackage.equals(unlockedPackage)) {
                            synchronized (stateFlags) {
                                stateFlags.put("UNLOCK_SUCCESS", false);
                                recentUnlockTimes.put(unlockedPackage, System.currentTimeMillis());
                                unlockedPackage = null;
                            }
                        }
                    }

                    // Locking is considered only when a pattern is set and at least one app is
                    // locked.
                    if (!foregroundPackage.equals(ownPackage)
                            && !foregroundPackage.equals("com.android.systemui")
                            && (CleanUtils.hasAppLockPattern(AppLockService.this) && lockedApps.size() > 0)) {
                        boolean lockForThisApp = false;

                        if (foregroundPackage.equals(ownPackage)) {
                            lockForThisApp = false;
                        }
                        else if (stateFlags.get("SHOW_UNLOCK")
                                || stateFlags.get("UNLOCK_SUCCESS")) {
                            lockForThisApp = false;
                        }
                        else {
                            lockForThisApp = lockedApps.contains(foregroundPackage);
                        }

                        if (lockForThisApp) {
                            boolean preventApplock = false;

                            // With lockForever, an app unlocked since the last screen-on stays
                            // open. Otherwise a grace period applies: with lockDelay 30000 and the
                            // app left 10000 ms ago, 10000 < 30000, so there is no lock.
                            if (lockForever) {
                                if (unlockedApps.contains(foregroundPackage)) {
                                    preventApplock = true;
                                }
                            }
                            else {
                                if (recentUnlockTimes.keySet().contains(foregroundPackage)) {
                                    long lastUnlockTime = recentUnlockTimes.get(foregroundPackage);
                                    long currentTime = System.currentTimeMillis();
                                    if (currentTime - lastUnlockTime < lockDelay) {
                                        preventApplock = true;
                                    }
                                }
                            }

                            // A grace-period hit marks the app unlocked again, so leaving it next
                            // time records a fresh leave time.
                            if (preventApplock) {
                                synchronized (stateFlags) {
                                    stateFlags.put("SHOW_UNLOCK", false);
                                    stateFlags.put("UNLOCK_SUCCESS", true);
                                    unlockedPackage = foregroundPackage;
                                }
                            }
                            else {
                                // The overlay itself is shown on the main thread through
                                // uiHandler.
                                Message lockMsg = Message.obtain();
                                lockMsg.obj = foregroundPackage;
                                lockMsg.what = 1;
                                uiHandler.sendMessage(lockMsg);
                            }
                        }
                    }

                    // Every non-null foreground package is posted on the event bus, whether locked
                    // or not.
                    EventBus.getDefault().post(new StringBox(foregroundPackage));
                }

                try {
                    Thread.sleep(1500);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
