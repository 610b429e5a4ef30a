/*
 * Measures the memory held by background apps, or by one app named in a notification intent, then
 * animates a count-up of that memory before killing those processes and opening a result page.
 * handleIntent may fill processMemory, processCount and totalMemory first. Otherwise
 * ScanMemoryTask collects them off the main thread and then starts startBoost and the cycling of
 * app icons. When the boost animation ends, animListener calls finishBoost and may start
 * KillAppsTask. The isActive flag is shared by these steps: back, home and destroy clear it so
 * that no result page opens.
 */
package com.ralrobex.memory.booster.pro.animal;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.bean.SelfReferBean;
import com.ralrobex.memory.booster.pro.device.Analytics;
import com.ralrobex.memory.booster.pro.device.CleanUtils;
import com.ralrobex.memory.booster.pro.device.MemoryUtils;
import com.ralrobex.memory.booster.pro.notify.NotificationCanceller;
import com.ralrobex.memory.booster.pro.traffic.OverlayViews;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.fw.basemodules.ad.loader.AdLoader;
import com.fw.basemodules.events.AnalyticsEvent;
import com.fw.basemodules.utils.OmAsyncTask;

import de.greenrobot.event.EventBus;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class HorseBt extends BaseActivity {
    Animation rotateAnim;
    Handler handler;
    private ImageView boostIcon;
    // 进度图层
    View progressLayout;
    View resultLayout;
    TextView memoryText;
    TextView statusText;
    View detailLayout;
    ImageView appIcon;
    TextView appLabel;
    View boostButton;
    View spinnerView;
    ImageView statusIcon;
    View doneLayout;

    CircleProgressBar circleProgress;
    TextView percentText;
    ProgressBar progressBar;
    //返回键是否操作
    private boolean backPressed = false;
    ValueAnimator boostAnimator;
    ValueAnimator cleanAnimator;
    /**
     * Set just before KillAppsTask starts; onKeyDown checks it to tidy the overlay when back is
     * pressed during a boost.
     */
    private boolean boosting = false;
    private OverlayViews floatingWindow;
    ScanMemoryTask scanTask;
    //加速/清理是否成功
    private boolean boostSucceeded = false;

    private Toolbar toolbar;

    /**
     * Memory in bytes: the sum of processMemory values after a scan, or the PSS of the one
     * selected app (-1 if that app was not found).
     */
    private long totalMemory = 0;
    private int processCount = 0;
    /**
     * Cleared on back, home and destroy and set again in onResume; finishBoost opens the result
     * page only while it is true.
     */
    private boolean isActive = true;
    /**
     * Maps package name to bytes of memory, and its key set is what KillAppsTask kills.
     * handleIntent replaces it with a single entry, while ScanMemoryTask replaces it with the full
     * scan.
     */
    private HashMap<String, Long> processMemory;
    private boolean hasSelectedPackage = false;
    SelfReferBean referBean = Panda.selfReferBean;
    /**
     * Whether the apps icon are still loading.
     */
    private boolean appsLoading = false;
    private int appDelayMs = 1200;
    /**
     * Read from the notification intent in handleIntent and reset after use in onCreate; it lets a
     * boost run even when the cooldown has not passed.
     */
    private boolean ignoreTime = false;
    /**
     * Shared end handler for every boost animation. On start it shows the memory text and sets
     * appsLoading, which lets showNextApp keep cycling icons. On end it stops the icon cycle by
     * clearing appsLoading and the handler queue, then finishes.
     */
    private Animator.AnimatorListener animListener = new AnimatorListenerAdapter() {

        @Override
        public final void onAnimationStart(Animator animator) {
            memoryText.setVisibility(View.VISIBLE);
            appsLoading = true;
        }

        @Override
        public final void onAnimationEnd(Animator animator) {

            // Hide apps icon/labels and progress when the progress animation end.
            appLabel.setVisibility(View.GONE);
            appIcon.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            handler.removeCallbacksAndMessages(null);
            appsLoading = false;
            // Processes are killed only when at least one was counted and more than 1048576 bytes
            // (1 MiB) would be freed. For example, a selected app that was not found leaves
            // totalMemory at -1, so only finishBoost runs.
            if (processCount > 0 && totalMemory > 1048576L) {
                // Kill processes.
                boosting = true;
                // The last boost time is saved before finishBoost, so the cooldown that CleanUtils
                // checks starts now. KillAppsTask is then started after finish() has already been
                // requested.
                CleanUtils.saveLastShortcutBoostCleanTime(HorseBt.this, System.currentTimeMillis());
                finishBoost();
                new KillAppsTask().execute();
            } else {
                finishBoost();
            }
        }

        @Override
        public final void onAnimationCancel(Animator animator) {
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a6);

        // An interstitial ad is preloaded only when both CleanUtils checks return false.
        if (!CleanUtils.shouldShowAd(this)) {
            if (!CleanUtils.shouldShowInterstitial(this)) {
                AdLoader adPreloader = new AdLoader(this, 1);
                adPreloader.load();
            }
        }

        toolbar = (Toolbar) findViewById(R.id.mu);
        setupToolbar(toolbar);
        toolbar.setNavigationIcon(R.drawable.i3);
        setTitle(getString(R.string.ii));

        boostIcon = (ImageView) findViewById(R.id.a32);

        progressLayout = findViewById(R.id.a2z);
        resultLayout = findViewById(R.id.a30);

        memoryText = (TextView) findViewById(R.id.a33);

        detailLayout = findViewById(R.id.a34);
        appIcon = (ImageView) findViewById(R.id.a35);
        appLabel = (TextView) findViewById(R.id.a36);

        boostButton = findViewById(R.id.zi);
        spinnerView = findViewById(R.id.zj);
        statusIcon = (ImageView) findViewById(R.id.zl);
        doneLayout = findViewById(R.id.zm);
        circleProgress = (CircleProgressBar) findViewById(R.id.zn);
        percentText = (TextView) findViewById(R.id.zo);
        statusText = (TextView) findViewById(R.id.zp);
        progressBar = (ProgressBar) findViewById(R.id.zk);

        boostButton.setEnabled(false);
        boostButton.setOnClickListener(null);

        handler = new Handler();

        // Must run before the cooldown check, because it sets ignoreTime, hasSelectedPackage and
        // the memory fields that the branch below reads.
        handleIntent(getIntent());
        if (CleanUtils.isBoostCooldownOver(this) || ignoreTime) {
            statusIcon.setImageResource(R.drawable.i2);
            statusText.setText(R.string.jb);
            doneLayout.setVisibility(View.GONE);
            Animation spinAnim = AnimationUtils.loadAnimation(this, R.anim.r);
            spinnerView.startAnimation(spinAnim);
            rotateAnim = AnimationUtils.loadAnimation(this, R.anim.w);
            boostIcon.startAnimation(rotateAnim);

            memoryText.setVisibility(View.GONE);
            // A notification that named a package skips the scan: its one entry is shown and the
            // animation starts straight away with that app's memory.
            if (hasSelectedPackage && processMemory.size() > 0) {
                Set<String> keys = new HashSet<String>(processMemory.keySet());
                Iterator<String> apps = keys.iterator();
                showAppInfo(apps.next());
                startBoost(totalMemory, animListener);
            } else {
                // Without a selected package, the memory scan runs in the background, and its
                // onPostExecute starts the animation.
                scanTask = new ScanMemoryTask();
                scanTask.execute(new Void[0]);
            }
            // Cleared so that a later call does not bypass the cooldown by accident.
            ignoreTime = false;
        } else {
            // The cooldown has not passed, so no scan is run and the result page opens at once
            // with the current totalMemory (0 unless an intent set it).
            finishBoost();
        }


    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            //若点击按钮挂了个from为 toggle则 代表是点击toggle开启加速
            String enterSource = intent.getStringExtra("from_toggle");
            if (enterSource != null) {
                Analytics.logEvent(this, "notification", "click_toggle");
            } else {
                // from_toggle wins when both extras are present; the notification branch,
                // including selected_package and ignore_time, is read only when from_toggle is
                // missing.
                enterSource = intent.getStringExtra("from_notification");
                if (enterSource != null) {
                    NotificationCanceller.cancel(this, 220, false);


                    EventBus.getDefault().post(new AnalyticsEvent("fb_mobile_search"));

                    Analytics.logEvent(this, "notification", "click_notice");
                    String selectedPackage = intent.getStringExtra("selected_package");
                    if (!TextUtils.isEmpty(selectedPackage)) {
                        this.hasSelectedPackage = true;
                        // A selected app always counts as one process, even if its memory lookup
                        // fails below.
                        this.processCount = 1;
                        ActivityManager am =
                                (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
                        List<ActivityManager.RunningAppProcessInfo> allProcesses = am.getRunningAppProcesses();
                        long memory = -1;
                        // When the running-process list is null or has five entries or fewer, the
                        // app is looked up among running services by package name instead of by
                        // process name. In either path the first match wins.
                        if (allProcesses == null || allProcesses.size() <= 5) {
                            List<ActivityManager.RunningServiceInfo> runningService =
                                    am.getRunningServices(Integer.MAX_VALUE);
                            if (runningService != null && runningService.size() > 0) {
                                for (ActivityManager.RunningServiceInfo info : runningService) {
                                    if (selectedPackage.equals(info.service.getPackageName())) {
                                        // getTotalPss reports kilobytes, so multiplying by 1024
                                        // gives bytes; for example, 51200 kB becomes 52428800
                                        // bytes.
                                        memory = am.getProcessMemoryInfo(new int[]{info.pid})[0]
                                                .getTotalPss() * 1024L;
                                        break;
                                    }
                                }
                            }
                        } else {
                            for (ActivityManager.RunningAppProcessInfo processInfo : allProcesses) {
                                if (processInfo.processName.equals(selectedPackage)) {
                                    memory = am.getProcessMemoryInfo(new int[]{processInfo.pid})[0]
                                            .getTotalPss() * 1024L;
                                    break;
                                }
                            }
                        }
                        this.totalMemory = memory;
                        if (this.processMemory == null) {
                            this.processMemory = new HashMap<>();
                        }
                        // Cleared so the map holds only the selected package, even if an earlier
                        // intent had filled it.
                        this.processMemory.clear();
                        this.processMemory.put(selectedPackage, new Long(this.totalMemory));
                    }
                    this.ignoreTime = intent.getBooleanExtra("ignore_time", false);
                }
            }
        }
    }

    /**
     * Hides the progress views, opens the result page when active and closes this screen.
     */
    private void finishBoost() {
        progressLayout.setVisibility(View.GONE);
        boostIcon.setVisibility(View.GONE);

        // Back or home clear isActive, and in that case the screen closes without marking success
        // or opening the result page.
        if (isActive) {
            boostSucceeded = true;
            Analytics.logEvent(this, "phoneboost", "boost_success");
            CleanUtils.openBoostedResult(this, totalMemory, "PAGE_BOOST", isActive, false, referBean);
        }
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Clearing isActive here stops a later finishBoost from opening the result page after
            // the user has left.
            isActive = false;
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back also clears isActive so the boost ends quietly. The overlay is detached only
            // while boosting, and any error during that removal is swallowed so that back still
            // works.
            isActive = false;
            if (boosting) {
                // Remove loading view.
                if (floatingWindow != null && floatingWindow.attached) {
                    OverlayViews overlay = floatingWindow;
                    try {
                        if (overlay.attached) {
                            overlay.windowManager.removeView(overlay.rootLayout);
                            overlay.attached = false;
                        }
                        if (overlay.loadingIcon != null) {
                            overlay.loadingIcon.clearAnimation();
                        }
                        if (overlay.loadingCircle != null) {
                            overlay.loadingCircle.clearAnimation();
                        }
                    } catch (Exception e) {
                        // Ignore failures while removing the overlay.
                    }
                }
                backPressed = true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cleared before the animators are ended below, so any end handling that runs during
        // teardown skips the result page.
        isActive = false;
        if (rotateAnim != null) {
            rotateAnim.cancel();
        }
        if (boostIcon != null) {
            boostIcon.clearAnimation();
        }

        // boostSucceeded is set only by finishBoost while active, so every other exit is logged as
        // a failure.
        if (!boostSucceeded) {
            Analytics.logEvent(this, "phoneboost", "boost_fail");
        }

        if (scanTask != null) {
            scanTask.cancel(true);
        }

        // Listeners are removed after end(), so no update or end callbacks stay tied to this
        // destroyed activity.
        if (boostAnimator != null) {
            boostAnimator.end();
            boostAnimator.removeAllUpdateListeners();
            boostAnimator.removeAllListeners();
        }
        if (cleanAnimator != null) {
            cleanAnimator.end();
            cleanAnimator.removeAllUpdateListeners();
            cleanAnimator.removeAllListeners();
        }
        if (spinnerView != null) {
            spinnerView.clearAnimation();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Animates an integer from 0 to 100 over 2000 ms and, on each frame, shows that share of
     * memory as formatted text and as a progress bar value. The listener passed in decides what
     * happens when the animation ends.
     */
    private void startBoost(final long memory, Animator.AnimatorListener listener) {
        boostAnimator = new ValueAnimator();
        boostAnimator.setObjectValues(new Object[]{0, 100});
        boostAnimator.setDuration(2000L);
        boostAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                //根据比例计算当前saveMem使用了多少M
                long memUsed = ((Integer) animation.getAnimatedValue()).intValue() * memory / 100;
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                String[] parts = CleanUtils.formatSizeParts(memUsed);
                String memUsedStr = parts[0] + " " + parts[1];
                CleanUtils.setColoredText(HorseBt.this, memoryText, 2f, parts[0],
                        memUsedStr, R.color.h4);
                statusText.setVisibility(View.VISIBLE); // 确保优化动画执行时statusText是可见的

                progressLayout.setVisibility(View.VISIBLE);

                // With a positive total, the percent tracks the animated value; for example,
                // memory 400000000 at frame value 40 gives memUsed 160000000 and progress 40.
                if (memory > 0) {
                    int percent = (int) (memUsed * 100 / memory);
                    progressBar.setProgress(percent);
                } else {
                    int percent;

                    // When the total is not positive, progress is scaled against a fixed 838860800
                    // bytes. It is capped at 95 at or above that value, and set to 90 when memUsed
                    // is within 5% of it.
                    if (memUsed >= 838860800L) {
                        percent = 95;
                    } else if ((838860800L - memUsed) * 100 / 838860800L <= 5) {
                        percent = 90;
                    } else {
                        percent = (int) (memUsed * 100 / 838860800L);
                    }

                    progressBar.setProgress(percent);
                }
            }
        });
        boostAnimator.addListener(listener);
        boostAnimator.start();
    }

    /**
     * Scans background apps off the main thread, storing the results in the activity's shared
     * fields, then starts the boost on the main thread. If nothing was found, it opens a
     * zero-memory result instead.
     */
    private final class ScanMemoryTask extends OmAsyncTask {

        private int shownCount = 0;

        @Override
        protected final Object doInBackground(Object[] params) {
            // These fields are written on the background thread and read in onPostExecute, which
            // runs after doInBackground returns.
            processMemory = MemoryUtils.getBackgroundAppMemory(HorseBt.this, null);
            processCount = processMemory.size();

            totalMemory = 0L;
            Collection<Long> memories = processMemory.values();
            for (Long mem : memories) {
                totalMemory += mem;
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            processCount = processMemory.size();
            // With no memory to free, the animation is skipped; the result page opens with 0 bytes
            // and this screen closes.
            if (totalMemory > 0) {
                // Show animation.
                startBoost(totalMemory, animListener);
                // Start showing app icons.
                Set<String> keys = new HashSet<String>(processMemory.keySet());
                final Iterator<String> apps = keys.iterator();
                // Called right after startBoost, whose start callback has already set appsLoading;
                // otherwise the first call would show nothing.
                showNextApp(apps);
            } else {


                CleanUtils.openBoostedResult(HorseBt.this, 0L,
                        "PAGE_BOOST", true, false, referBean);
                finish();
            }
        }

        /**
         * Shows one app per call and schedules the next call on the handler until the iterator
         * runs out or appsLoading turns false. The animation end clears the handler queue, which
         * stops the chain.
         */
        private void showNextApp(final Iterator<String> apps) {
            if (apps == null || !apps.hasNext()) {
                return;
            }

            if (appsLoading) {
                String packageName = apps.next();
                showAppInfo(packageName);
                // shownCount has already been incremented here, so apps 1 to 3 are each followed
                // by a 300 ms wait, and app 4 onward by 50 ms.
                shownCount++;
                // Show the first few apps slowly, the rest quickly.
                handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        if (appsLoading) {
                            showNextApp(apps);
                        }
                    }
                }, shownCount < 4 ? 300L : 50L);
            }
        }

    }

    /**
     * Kills every process listed in processMemory on a background thread; the other callbacks do
     * nothing.
     */
    private final class KillAppsTask extends OmAsyncTask<Object, Integer, Object> {

        @Override
        protected final Object doInBackground(Object[] params) {
            // Kill background processes.
            Set<String> keys = new HashSet<>();
            // The keys are copied into a new set before being passed to killProcesses.
            keys.addAll(processMemory.keySet());
            MemoryUtils.killProcesses(HorseBt.this, keys);
            return null;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected final void onPostExecute(Object result) {
        }

    }

    /**
     * Shows the icon and label of one installed package. Empty names are skipped, and packages no
     * longer installed leave the previous icon and label showing.
     */
    private void showAppInfo(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(pkgName, 0);
            Drawable icon = getPackageManager().getApplicationIcon(pkgName);
            appIcon.setImageDrawable(icon);
            CharSequence label = getPackageManager().getApplicationLabel(appInfo);
            appLabel.setText(label);
        } catch (PackageManager.NameNotFoundException e) {
            // Ignore packages that are no longer installed.
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores isActive after back or home had cleared it, so a later finishBoost can open the
        // result page again.
        isActive = true;
        Analytics.logEvent(this, "phoneboost", "null");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent only updates the fields; no new scan or animation is started here.
        handleIntent(intent);
    }

}
