/*
 * Runs the junk-clean screen. It binds to the AgCS service and takes that service's scan callbacks
 * through the AgCS.ResultListener methods, mirroring what is found in a four-group JunkNode tree
 * that an animated expandable list displays. Progress callbacks add nodes and bytes into junkRoot
 * and totalSize, finish callbacks replace each group's contents, and showScanResults switches the
 * screen into a selection mode guarded by resultsShown. The first tap on the clean button stops
 * the service's tasks and shows results; the second starts the service's CleanTask, animates the
 * visible rows away and ends in fadeOutAndFinish. The callbacks, the list click handlers and the
 * Runnables posted to the UI thread all share totalSize, the stage percentages and the three
 * flags.
 */
package com.ralrobex.memory.booster.pro.animal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.bean.JunkNode;
import com.ralrobex.memory.booster.pro.bean.JunkNodeComparator;
import com.ralrobex.memory.booster.pro.bean.SelfReferBean;
import com.ralrobex.memory.booster.pro.device.Analytics;
import com.ralrobex.memory.booster.pro.device.CleanUtils;
import com.ralrobex.memory.booster.pro.device.EaseOutQuartInterpolator;
import com.ralrobex.memory.booster.pro.device.FacebookEventLogger;
import com.ralrobex.memory.booster.pro.model2.CleanCompleteEvent;
import com.ralrobex.memory.booster.pro.notify.NotificationCanceller;
import com.ralrobex.memory.booster.pro.ptoes.AgCS;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;
import com.fw.basemodules.ad.loader.AdLoader;
import com.fw.basemodules.events.AnalyticsEvent;
import com.idunnololz.widgets.AnimatedExpandableListView;

import de.greenrobot.event.EventBus;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Activity that is also the service's result listener. UI changes caused by callbacks go through
 * runOnUiThread in refreshProgress and resetScanState, so those two methods can be called from any
 * thread.
 */
public class HorseJC extends BaseActivity implements AgCS.ResultListener {

    /**
     * Set to true by showScanResults. It switches rows from scan mode (type icons, spinner) to
     * selection mode (check icons, clickable), and it stops the progress bar from following the
     * stage percentages.
     */
    private boolean resultsShown;
    /**
     * Set on the second button tap. It keeps the clean from starting twice and tells onDestroy to
     * cancel the row animations.
     */
    private boolean cleanStarted;
    /**
     * Set only when the fade-out animator ends. Once it is true, progress callbacks are ignored
     * and onDestroy records a completed clean instead of logging clean_fail.
     */
    private boolean cleanFinished;

    /**
     * Bytes shown in the header. During the scan every reported node adds to it; showScanResults
     * recomputes it from the selected groups, and each later tap adjusts it.
     */
    private long totalSize;
    private long junkSizeHint;

    /**
     * Prepended to cache nodes' originalPath for the status line.
     */
    private String pathSeparator;
    /**
     * Stage percentages from 0 to 100 that refreshProgress weights into the bar value; each finish
     * callback forces its stage to 100.
     */
    private int cacheProgress;
    private int residualProgress;
    private int tempProgress;
    private int apkProgress;

    private Toolbar toolbar;
    private View headerView;
    private TextView sizeText;
    private TextView unitText;
    private TextView statusText;
    private SmoothProgressBar progressBar;
    private View contentView;
    private View cleanButton;
    private TextView cleanButtonLabel;
    private AnimatedExpandableListView expandableList;
    private JunkListAdapter adapter;

    /**
     * originalPath values of residual nodes already written to the status line, so each path
     * updates the status only once.
     */
    private HashSet<String> checkedPackages;
    /**
     * Tree behind the adapter. Its children are the list groups, in the order built in onCreate
     * and rebuilt in showScanResults.
     */
    private JunkNode junkRoot;
    /**
     * Null until the connection is made and again after a disconnect, so every use checks it.
     */
    private AgCS cleanService;

    /**
     * One shared Animation, started on the state icon of any group row still in NONE state.
     */
    private Animation rotateAnimation;
    /**
     * Row-removal animations created when cleaning starts, kept so onDestroy can cancel them.
     */
    private List<Animation> animations;
    /**
     * Fade-out set created by fadeOutAndFinish; onDestroy cancels it if it is still running.
     */
    private AnimatorSet animatorSet;
    /**
     * Value of the from_notification extra. When it is not empty, openBoostedResult gets a true
     * flag and the Facebook event on clean is skipped.
     */
    private String notificationSource;
    /**
     * Read once when the activity is constructed and passed through unchanged to
     * openBoostedResult.
     */
    private SelfReferBean referBean = Panda.selfReferBean;

    /**
     * Holds the return value of bindService, so unbindService is called only when the bind request
     * was accepted.
     */
    private boolean bound;
    /**
     * Chooses how to attach to the service depending on its scan state at connect time.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // From here on, the service's resultListener field decides whether scan callbacks
            // reach this activity.
            cleanService = ((AgCS.LocalBinder) service).getService();
            // A scan in progress only needs this activity registered; later progress and finish
            // callbacks arrive on their own.
            if (cleanService.isScanning()) {
                cleanService.resultListener = HorseJC.this;
            } else if (cleanService.scanState.equals(AgCS.ScanState.SCAN_COMPLETED)) {
                final JunkNode root = cleanService.junkRoot;
                if (root == null || root.size <= 1024l || root.childCount() <= 3) {
                    cleanService.resultListener = HorseJC.this;
                    cleanService.notifyListener();
                } else {
                    // postDelayed on the list view runs the Runnable on the main thread; root is
                    // captured as final for it.
                    expandableList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showScanResults(root);
                        }
                    }, 1000l);
                }
            } else {
                // Every other scan state is handled the same way as the trivial completed case.
                cleanService.resultListener = HorseJC.this;
                cleanService.notifyListener();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the listener before dropping the reference, so the service's field no longer
            // points at this activity.
            cleanService.resultListener = null;
            cleanService = null;
        }
    };

    /**
     * The tree and the adapter are built before binding, because callbacks that arrive once the
     * service connects write into junkRoot and call adapter.notifyDataSetChanged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ak);

        if (!CleanUtils.shouldShowAd(this) && !CleanUtils.shouldShowInterstitial(this)) {
            (new AdLoader(this, 1)).load();
        }

        toolbar = (Toolbar) findViewById(R.id.mu);
        setupToolbar(toolbar);
        toolbar.setNavigationIcon(R.drawable.i3);
        setTitle(getString(R.string.ep));

        // The tree starts with four empty groups in NONE state, so the list shows placeholder rows
        // with spinners while the scan runs. The third group is typed APK and the fourth APK_FILE,
        // matching the types that onResidualProgress and onApkProgress attach to.
        junkRoot = new JunkNode(this, "root", JunkNode.NodeType.ROOT, 0, JunkNode.SelectState.NONE, true);
        final JunkNode packageNode = new JunkNode(this, getString(R.string.e7), JunkNode.NodeType.PACKAGE, 0, JunkNode.SelectState.NONE, true);
        junkRoot.addChild(packageNode);
        final JunkNode tempNode = new JunkNode(this, getString(R.string.go), JunkNode.NodeType.TEMP, 0, JunkNode.SelectState.NONE, true);
        junkRoot.addChild(tempNode);
        final JunkNode residualNode = new JunkNode(this, getString(R.string.hj), JunkNode.NodeType.APK, 0, JunkNode.SelectState.NONE, true);
        junkRoot.addChild(residualNode);
        final JunkNode apkNode = new JunkNode(this, getString(R.string.i5), JunkNode.NodeType.APK_FILE, 0, JunkNode.SelectState.NONE, true);
        junkRoot.addChild(apkNode);
        checkedPackages = new HashSet<>();

        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.w);

        resultsShown = false;
        cleanStarted = false;
        cleanFinished = false;

        totalSize = 0;
        junkSizeHint = 0;
        
        cacheProgress = 0;
        residualProgress = 0;
        tempProgress = 0;
        apkProgress = 0;

        pathSeparator = "/";

        headerView = findViewById(R.id.ov);
        sizeText = (TextView) findViewById(R.id.ow);
        unitText = (TextView) findViewById(R.id.ox);
        statusText = (TextView) findViewById(R.id.oy);
        progressBar = (SmoothProgressBar) findViewById(R.id.oz);
        contentView = findViewById(R.id.p1);
        cleanButton = findViewById(R.id.p2);
        cleanButtonLabel = (TextView) findViewById(R.id.p3);
        cleanButtonLabel.setText(R.string.jt);
        // updateCleanButton later detaches and reattaches this same listener as the selection
        // changes.
        cleanButton.setOnClickListener(cleanClickListener);
        expandableList = (AnimatedExpandableListView) findViewById(R.id.p0);
        adapter = new JunkListAdapter(this);
        // Set after junkRoot exists, because every adapter count and lookup reads it.
        expandableList.setAdapter(adapter);

        // Runs before the time check so that notificationSource is already known for the
        // openBoostedResult flag below.
        handleIntent(getIntent());

        // Skip the scan if the last clean finished less than a minute ago
        boolean needScan = System.currentTimeMillis() - CleanUtils.getCleanCompleteLastTime(this) > 60 * 1000;

        // Example: a clean that finished 30 s ago gives 30000 ms, which is not over 60000, so the
        // result page opens with size 0 and the activity finishes without binding.
        if (needScan) {
            // BIND_AUTO_CREATE starts the service if it is not already running.
            bound = bindService(new Intent(this, AgCS.class), serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            CleanUtils.openBoostedResult(HorseJC.this, 0, "PAGE_CLEAN", true, !TextUtils.isEmpty(notificationSource), referBean);
            finish();
        }
    }

    /**
     * Acts only when the target extra equals "clean", ignoring case. A notification opening and a
     * toggle opening are checked independently, so one intent can log both.
     */
    private void handleIntent(Intent intent) {
        if (intent != null && intent.getStringExtra("target") != null
                && intent.getStringExtra("target").equalsIgnoreCase("clean")) {
            junkSizeHint = intent.getLongExtra("junk_size", 0);
            notificationSource = intent.getStringExtra("from_notification");
            if (notificationSource != null) {
                // When CleanUtils reports that a scan is needed, the stored scan-complete and
                // clean-complete flags are both cleared before the events are logged.
                if (CleanUtils.needsScan(this)) {
                    CleanUtils.setScanComplete(this, false);
                    CleanUtils.setCleanComplete(this, false);
                }
                NotificationCanceller.cancel(this, 119, false);

                EventBus.getDefault().post(new AnalyticsEvent("fb_mobile_search"));
                Analytics.logEvent(this, "notification", "click_notice");

            }
            String fromToggle = intent.getStringExtra("from_toggle");
            if (fromToggle != null) {
                Analytics.logEvent(this, "notification", "click_toggle");
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onCacheProgress(final JunkNode node, final int percent) {
        if (!cleanFinished) {
            cacheProgress = percent;
            totalSize += node.size;
            junkRoot.addChildToType(JunkNode.NodeType.PACKAGE, node);
            // The status gets a leading separator; for example, an originalPath of data/cache is
            // shown as /data/cache.
            refreshProgress(true, pathSeparator + node.originalPath);
        }

    }

    @Override
    public void onResidualProgress(final JunkNode node, final int percent) {
        if (!cleanFinished) {
            residualProgress = percent;
            totalSize += node.size;
            junkRoot.addChildToType(JunkNode.NodeType.APK, node);
            // A repeated originalPath still adds its size and node but skips the refresh, so the
            // header catches up on the next refresh.
            if (!checkedPackages.contains(node.originalPath)) {
                checkedPackages.add(node.originalPath);
                refreshProgress(true, node.originalPath);
            }
        }
    }

    @Override
    public void onTempProgress(final JunkNode node, final int percent) {
        if (!cleanFinished) {
            // A percent of -1 leaves the last value in place; for example, 40 followed by -1 keeps
            // 40.
            tempProgress = percent == -1 ? tempProgress : percent;
            totalSize += node.size;
            junkRoot.addChildToType(JunkNode.NodeType.TEMP, node);
            refreshProgress(true, node.title);
        }
    }

    @Override
    public void onApkProgress(final JunkNode node, final int percent) {
        if (!cleanFinished) {
            apkProgress = percent;
            totalSize += node.size;
            junkRoot.addChildToType(JunkNode.NodeType.APK_FILE, node);
            refreshProgress(true, node.title);
        }
    }

    @Override
    public void onCacheFinished(final JunkNode node) {
        cacheProgress = 100;
        JunkNode child = junkRoot.findChildByType(JunkNode.NodeType.PACKAGE);
        if (node != null) {
            if (child == null) {
                junkRoot.addChild(node);
                child = node;
            } else {
                child.size = node.size;
                child.children.clear();
                child.children.addAll(node.children);
            }
        }
        if (child != null) {
            // Cache, residual and temp groups end up SELECTED, while the APK-file group in
            // onApkFinished ends up UNSELECTED, the same defaults showScanResults applies.
            child.setState(JunkNode.SelectState.SELECTED);
            refreshProgress(false, "");
        }
    }

    @Override
    public void onResidualFinished(final JunkNode node) {
        residualProgress = 100;
        JunkNode child = junkRoot.findChildByType(JunkNode.NodeType.APK);
        if (node != null) {
            if (child == null) {
                junkRoot.addChild(node);
                child = node;
            } else {
                child.size = node.size;
                child.children.clear();
                child.children.addAll(node.children);
            }
        }
        if (child != null) {
            child.setState(JunkNode.SelectState.SELECTED);
            refreshProgress(false, "");
        }
    }

    @Override
    public void onTempFinished(final JunkNode node) {
        tempProgress = 100;
        JunkNode child = junkRoot.findChildByType(JunkNode.NodeType.TEMP);
        if (node != null) {
            if (child == null) {
                junkRoot.addChild(node);
                child = node;
            } else {
                child.size = node.size;
                child.children.clear();
                child.children.addAll(node.children);
            }
        }
        if (child != null) {
            child.setState(JunkNode.SelectState.SELECTED);
            refreshProgress(false, "");
        }
    }

    @Override
    public void onApkFinished(final JunkNode node) {
        apkProgress = 100;
        JunkNode child = junkRoot.findChildByType(JunkNode.NodeType.APK_FILE);
        if (node != null) {
            if (child == null) {
                junkRoot.addChild(node);
                child = node;
            } else {
                child.size = node.size;
                child.children.clear();
                child.children.addAll(node.children);
            }
        }
        if (child != null) {
            // APK files are left unselected by default, unlike the other three groups.
            child.setState(JunkNode.SelectState.UNSELECTED);
            refreshProgress(false, "");
        }
    }

    @Override
    public void resetScanState() {
        resultsShown = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cleanButtonLabel.setText(R.string.jt);
            }
        });
    }

    @Override
    public void showScanResults(final JunkNode root) {
        // resultsShown is set to true here, and it goes back to false only in resetScanState. The
        // guard makes a second call (service callback, delayed post, button click) a no-op.
        if (!resultsShown) {
            resultsShown = true;

            if (root != null) {
                junkRoot.size = root.size;
                junkRoot.children.clear();
                // Group order here is PACKAGE, TEMP, APK, APK_FILE, the same as in onCreate.
                junkRoot.children.add(root.findChildByType(JunkNode.NodeType.PACKAGE));
                junkRoot.children.add(root.findChildByType(JunkNode.NodeType.TEMP));
                junkRoot.children.add(root.findChildByType(JunkNode.NodeType.APK));
                junkRoot.children.add(root.findChildByType(JunkNode.NodeType.APK_FILE));
            }

            // Runs 100 ms later on the main thread. totalSize is rebuilt from the non-APK_FILE
            // groups only; for example, groups of 10, 5 and 2 MB plus a 50 MB APK-file group give
            // 17 MB.
            statusText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    statusText.setText("");
                    progressBar.setProgress(100);
                    cleanButton.setBackgroundResource(R.drawable.e6);
                    cleanButtonLabel.setText(R.string.f5);
                    int count = junkRoot == null ? 0 : junkRoot.childCount();
                    totalSize = 0;
                    for (int i = 0; i < count; i++) {
                        JunkNode junkGroup = junkRoot.getChild(i);
                        if (junkGroup != null) {
                            try {
                                // Only lists with two or more children are sorted. Any exception
                                // from the comparator is swallowed, leaving that group in its
                                // previous order.
                                if (junkGroup.children != null && junkGroup.children.size() > 1) {
                                    Collections.sort(junkGroup.children, new JunkNodeComparator(junkGroup));
                                }
                            } catch (Exception e) {
                            }
                            if (junkGroup.type == JunkNode.NodeType.APK_FILE) {
                                junkGroup.setState(JunkNode.SelectState.UNSELECTED);
                            } else {
                                junkGroup.setState(JunkNode.SelectState.SELECTED);
                                totalSize += junkGroup.size;
                            }
                            // Every non-null group is expanded so its rows are visible for
                            // selection.
                            expandableList.expandGroup(i);
                        }
                    }
                    // The root is marked PARTIAL because the APK-file group is unselected while
                    // the others are selected.
                    junkRoot.setState(JunkNode.SelectState.PARTIAL);
                    refreshProgress(false, "");
                }
            }, 100);
        }
    }

    @Override
    public void onScanAborted(boolean failed) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.logEvent(this, "junkclean", "null");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unbound as soon as the bind was asked for, even before the service connected.
        if (bound) {
            unbindService(serviceConnection);
        }

        // The spinner needs cancelling only if results never appeared; after that, rows in
        // SELECTED or UNSELECTED state clear it themselves.
        if (!resultsShown) {
            rotateAnimation.cancel();
        }

        if (cleanStarted) {
            if (animations != null) {
                for (Animation animation : animations) {
                    animation.cancel();
                    animation.setAnimationListener(null);
                }
            }
            if (expandableList != null && adapter != null) {
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    // getChildAt indexes the list's visible child views, so this clears only rows
                    // currently on screen.
                    View view = expandableList.getChildAt(i);
                    if (view != null) {
                        view.clearAnimation();
                    }
                }
            }
            if (animatorSet != null && animatorSet.isRunning()) {
                animatorSet.cancel();
            }
        }

        // clean_fail is logged whenever the screen closes before the fade finished, including a
        // back press during the scan. Otherwise the completion flags are saved and a
        // CleanCompleteEvent is posted on EventBus.
        if (!cleanFinished) {
            Analytics.logEvent(this, "junkclean", "clean_fail");
        } else {
            CleanUtils.setScanComplete(this, true);
            CleanUtils.setCleanComplete(this, true);
            CleanUtils.setCanShowJunkReminder(this, false);


            EventBus.getDefault().post(new CleanCompleteEvent());
        }

    }

    /**
     * Safe to call from any thread because all the work is posted with runOnUiThread. It formats
     * totalSize into a value part and a unit part, optionally replaces the status text and
     * notifies the adapter.
     */
    final void refreshProgress(final boolean shouldSetStatus, final String status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String[] sizeParts = CleanUtils.formatSizeParts(totalSize);
                sizeText.setText(sizeParts[0]);
                unitText.setText(sizeParts[1]);
                if (shouldSetStatus) {
                    statusText.setText(status);
                }

                adapter.notifyDataSetChanged();

                // While no results are shown the scan is still running, so only then does the bar
                // follow the stage progress. Weights 0.4/0.3/0.1/0.2 add up to 1.0. For example,
                // cache 50, residual 100, apk 0 and temp 100 give 20 + 30 + 0 + 20 = 70.
                if (!resultsShown) {
                    // Weighted sum of the four scan stages
                    int finalProgress = (int) (cacheProgress * 0.4 + residualProgress * 0.3 + apkProgress * 0.1 + tempProgress * 0.2);
                    progressBar.setProgress(finalProgress);
                }
            }
        });
    }

    /**
     * Two-phase button: the first tap ends the scan early and shows results, the second starts the
     * clean. After that, cleanStarted stays true, so later taps do nothing.
     */
    private View.OnClickListener cleanClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stops the service's tasks first, so no further callbacks change the tree that
            // showScanResults(null) keeps.
            if (!resultsShown) {
                if (cleanService != null) {
                    cleanService.stopTasks();
                }
                showScanResults(null);
            } else if (resultsShown && !cleanStarted) {
                cleanStarted = true;
                // The CleanTask created below receives this same junkRoot after removeSelected has
                // run.
                junkRoot.removeSelected();
                adapter.notifyDataSetChanged();

                // Collapsed groups are expanded so their rows exist on screen to be animated.
                int groupCount = junkRoot == null ? 0 : junkRoot.childCount();
                for (int i = 0; i < groupCount; i++) {
                    if (!expandableList.isGroupExpanded(i)) {
                        expandableList.expandGroup(i);
                    }
                }

                if (cleanService != null) {
                    if (cleanService.isScanning()) {
                        cleanService.stopTasks();
                    }
                    // A clean already running is not restarted. Otherwise the state is set to
                    // CLEANING, and a task is created and executed only if none exists.
                    if (!cleanService.isCleaning()) {
                        cleanService.scanState = AgCS.ScanState.CLEANING;
                        if (cleanService.cleanTask == null) {
                            cleanService.cleanTask = cleanService.new CleanTask(junkRoot);
                            cleanService.cleanTask.execute(new Void[0]);
                        }
                    }
                }
                // After 100 ms the list selects the first child of the first group.
                expandableList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        expandableList.setSelectedChild(0, 0, true);
                    }
                }, 100);
                // After 300 ms the list is disabled and the currently visible row views are
                // collected for the removal animation.
                expandableList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cleanButton.setBackgroundColor(getResources().getColor(R.color.e4));
                        cleanButtonLabel.setText(R.string.f7);
                        adapter.notifyDataSetChanged();
                        expandableList.setEnabled(false);
                        final int firstVisible = expandableList.getFirstVisiblePosition();
                        final int lastVisible = expandableList.getLastVisiblePosition();
                        int listSize = 0;
                        List<View> listItems = new ArrayList<>();
                        // Visible positions are inclusive; for example, first 3 and last 9 give
                        // child indices 0 to 6, seven rows.
                        for (int i = 0; i <= lastVisible - firstVisible; i++) {
                            View view = expandableList.getChildAt(i);
                            if (view != null) {
                                listItems.add(view);
                            }
                        }
                        listSize = listItems.size();
                        // With no rows to animate, the fade starts at once.
                        if (listSize == 0) {
                            fadeOutAndFinish();
                        } else {
                            animations = new ArrayList<>();
                            // Each row gets its own copy of the animation, offset by i times 200
                            // ms; five rows start at 0, 200, 400, 600 and 800 ms. Only the last
                            // one, which starts last, carries the listener that calls
                            // fadeOutAndFinish.
                            final int animationCount = listSize - 1;
                            for (int i = 0; i <= animationCount; i++) {
                                Animation animation = AnimationUtils.loadAnimation(HorseJC.this, R.anim.a5);
                                animation.setStartOffset(i * 200);
                                animations.add(animation);
                                if (i == animationCount) {
                                    animation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            fadeOutAndFinish();
                                        }
                                    });
                                }
                                listItems.get(i).startAnimation(animation);
                            }
                        }

                    }
                }, 300);
                // Logged once per clean start; the Facebook event is sent only when the screen was
                // not opened from a notification.
                Analytics.logEvent(HorseJC.this, "junkclean", "cleannow");
                if (TextUtils.isEmpty(notificationSource)) {
                    FacebookEventLogger.logEvent(HorseJC.this, "fb_mobile_add_payment_info");
                }
            }
        }
    };

    /**
     * Fades the header, content and list together over 300 ms with an ease-out quart curve. When
     * the fade ends it marks the clean finished, stores timestamps in the deepclearclean
     * preferences, opens the result page and finishes.
     */
    final void fadeOutAndFinish() {
        animatorSet = new AnimatorSet();
        ObjectAnimator fadeOutHeader = ObjectAnimator.ofFloat(headerView, "alpha", 1.0f, 0f);
        ObjectAnimator fadeOutBottom = ObjectAnimator.ofFloat(contentView, "alpha", 1.0f, 0f);
        ObjectAnimator fadeList = ObjectAnimator.ofFloat(expandableList, "alpha", 1.0f, 0f);
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                cleanFinished = true;

                long cleanTime = System.currentTimeMillis();
                // commit writes synchronously, while the second editor below uses apply, which
                // writes in the background. clean_complete_last_time is what the one-minute check
                // in onCreate compares against.
                SharedPreferences.Editor editor = HorseJC.this.getSharedPreferences("deepclearclean", Context.MODE_PRIVATE).edit();
                editor.putLong("last_junk_clean_time", cleanTime);
                editor.commit();
                // The result page gets totalSize as it stands at the end of the fade, which is the
                // selection made before the clean tap.
                CleanUtils.openBoostedResult(HorseJC.this, totalSize, "PAGE_CLEAN", false, !TextUtils.isEmpty(notificationSource), referBean);

                SharedPreferences.Editor completeEditor = HorseJC.this.getSharedPreferences("deepclearclean", Context.MODE_PRIVATE).edit();
                completeEditor.putLong("clean_complete_last_time", System.currentTimeMillis());
                completeEditor.apply();

                // Finishing leads to onDestroy, which now sees cleanFinished as true.
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }
        });
        animatorSet.playTogether(fadeOutHeader, fadeOutBottom, fadeList);
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new EaseOutQuartInterpolator());
        animatorSet.start();
    }

    /**
     * Groups are junkRoot's children. A TEMP group shows a single child row that stands for the
     * group itself; every other group shows one row per child node.
     */
    final class JunkListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
        private LayoutInflater inflater;

        public JunkListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getGroupCount() {
            return junkRoot == null ? 0 : junkRoot.childCount();
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            JunkNode junkGroup = junkRoot == null ? null : junkRoot.getChild(groupPosition);
            // A TEMP group always reports one child; for example, a temp group holding 12 nodes
            // still shows one row.
            return junkGroup == null ? 0 : (junkGroup.type == JunkNode.NodeType.TEMP ? 1 : junkGroup.childCount());
        }

        @Override
        public Object getGroup(int groupPosition) {
            return junkRoot == null ? null : junkRoot.getChild(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            JunkNode junkGroup = junkRoot == null ? null : junkRoot.getChild(groupPosition);
            JunkNode junkChild = null;
            if (junkGroup != null) {
                if (junkGroup.type != JunkNode.NodeType.TEMP) {
                    junkChild = childPosition < junkGroup.childCount() ? junkGroup.getChild(childPosition) : null;
                } else {
                    // The TEMP row is bound to the group node, so tapping it toggles the whole
                    // group.
                    junkChild = junkGroup;
                }
            }

            return junkChild;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Example: group 2, child 5 gives id 2005.
            return groupPosition * 1000 + childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Uses the holder pattern to reuse rows. The row content depends on resultsShown: during
         * the scan it shows a type icon, afterwards an expand indicator and a clickable check
         * state.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            CleanViewHolder holder;

            final JunkNode junkGroup = (JunkNode) getGroup(groupPosition);
            if (convertView == null) {
                holder = new CleanViewHolder();
                convertView = inflater.inflate(R.layout.ee, parent, false);
                holder.leftContainer = convertView.findViewById(R.id.zx);
                holder.rightContainer = convertView.findViewById(R.id.zz);
                holder.titleView = (TextView) convertView.findViewById(R.id.he);
                holder.sizeView = (TextView) convertView.findViewById(R.id.uj);
                holder.stateIcon = (ImageView) convertView.findViewById(R.id.m9);
                holder.clickArea = convertView.findViewById(R.id.xd);
                holder.appIcon = (ImageView) convertView.findViewById(R.id.lw);
                holder.groupCheckIcon = (ImageView) convertView.findViewById(R.id.sn);
                convertView.setTag(holder);
            } else {
                holder = (CleanViewHolder) convertView.getTag();
            }

            if (junkGroup != null) {
                if (!resultsShown) {
                    holder.appIcon.setVisibility(View.VISIBLE);
                    holder.groupCheckIcon.setVisibility(View.GONE);
                    switch (junkGroup.type) {
                        case APK:
                            holder.appIcon.setImageResource(R.drawable.o0);
                            break;
                        case PACKAGE:
                            holder.appIcon.setImageResource(R.drawable.nw);
                            break;
                        case TEMP:
                            holder.appIcon.setImageResource(R.drawable.o2);
                            break;
                        case APK_FILE:
                            holder.appIcon.setImageResource(R.drawable.nv);
                            break;
                    }
                } else {
                    holder.appIcon.setVisibility(View.GONE);
                    holder.groupCheckIcon.setVisibility(View.VISIBLE);
                    holder.groupCheckIcon.setImageResource(isExpanded ? R.drawable.kx : R.drawable.kv);
                }
                holder.titleView.setText(junkGroup.path == null ? "" : junkGroup.path);
                holder.sizeView.setText(CleanUtils.formatSize(junkGroup.size));
                // NONE starts the shared spinner only if the icon has no animation yet; SELECTED
                // and UNSELECTED clear it. The icon drawn for those two states depends on
                // resultsShown.
                switch (junkGroup.state) {
                    case NONE:
                        holder.stateIcon.setImageResource(R.drawable.ny);
                        if (holder.stateIcon.getAnimation() == null) {
                            holder.stateIcon.startAnimation(rotateAnimation);
                        }
                        break;

                    case PARTIAL:
                        holder.stateIcon.setImageResource(R.drawable.iw);
                        break;

                    case SELECTED:
                        if (holder.stateIcon.getAnimation() != null) {
                            holder.stateIcon.clearAnimation();
                        }
                        holder.stateIcon.setImageResource(resultsShown ? R.drawable.iv : R.drawable.nx);
                        break;

                    case UNSELECTED:
                        if (holder.stateIcon.getAnimation() != null) {
                            holder.stateIcon.clearAnimation();
                        }
                        holder.stateIcon.setImageResource(resultsShown ? R.drawable.iu : R.drawable.nx);
                        break;
                }
                // A new listener is set on every bind because it captures this row's junkGroup.
                holder.clickArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps during the scan are ignored.
                        if (resultsShown) {
                            if (junkGroup.type == JunkNode.NodeType.TEMP) {
                                toggleNode(junkGroup);
                            } else if (junkGroup.state == JunkNode.SelectState.SELECTED) {
                                junkGroup.setState(JunkNode.SelectState.UNSELECTED);
                                totalSize -= junkGroup.size;
                            } else {
                                // This branch covers UNSELECTED and PARTIAL. Subtracting
                                // selectedSize first avoids counting the already-selected part
                                // twice: a 10 MB group with 4 MB selected adds a net 6 MB.
                                totalSize -= junkGroup.selectedSize;
                                junkGroup.setState(JunkNode.SelectState.SELECTED);
                                totalSize += junkGroup.size;
                            }
                            refreshProgress(false, "");
                            updateCleanButton();
                        }
                    }
                });
            }

            return convertView;
        }

        @Override
        public View getRealChildView(final int groupPosition, final int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
            CleanViewHolder holder;
            final JunkNode junkChild = (JunkNode) getChild(groupPosition, childPosition);
            if (convertView == null) {
                holder = new CleanViewHolder();
                convertView = inflater.inflate(R.layout.ef, parent, false);
                holder.titleView = (TextView) convertView.findViewById(R.id.he);
                holder.sizeView = (TextView) convertView.findViewById(R.id.uj);
                holder.appIcon = (ImageView) convertView.findViewById(R.id.lw);
                holder.leftContainer = convertView.findViewById(R.id.zx);
                holder.rightContainer = convertView.findViewById(R.id.zz);
                holder.stateIcon = (ImageView) convertView.findViewById(R.id.m9);
                holder.clickArea = convertView.findViewById(R.id.xd);
                convertView.setTag(holder);
            } else {
                holder = (CleanViewHolder) convertView.getTag();
            }

            if (junkChild != null) {
                holder.titleView.setText(junkChild.path);
                holder.sizeView.setText(CleanUtils.formatSize(junkChild.size));
                if (junkChild.type == JunkNode.NodeType.PACKAGE || junkChild.type == JunkNode.NodeType.APK) {
                    if (holder.appIcon.getTag() == null || !holder.appIcon.getTag()
                            .equals("pkg://" + junkChild.originalPath)) {
                        Picasso.with(HorseJC.this).load("pkg://" + junkChild.originalPath)
                                .error(android.R.drawable.sym_def_app_icon).placeholder(android.R.drawable.sym_def_app_icon)
                                .into(holder.appIcon, null);
                        holder.appIcon.setTag("pkg://" + junkChild.originalPath);
                    }
                } else if (junkChild.type == JunkNode.NodeType.TEMP) {
                    holder.appIcon.setImageResource(R.drawable.nz);
                } else if (junkChild.type == JunkNode.NodeType.APK_FILE) {
                    if (holder.appIcon.getTag() == null || !holder.appIcon.getTag()
                            .equals("apk://" + junkChild.title)) {
                        Picasso.with(HorseJC.this).load("apk://" + junkChild.title)
                                .error(android.R.drawable.sym_def_app_icon).placeholder(android.R.drawable.sym_def_app_icon)
                                .into(holder.appIcon, null);
                        holder.appIcon.setTag("apk://" + junkChild.title);
                    }
                }
                // Child rows have only two check states, so PARTIAL is drawn like UNSELECTED.
                if (junkChild.state == JunkNode.SelectState.SELECTED) {
                    holder.stateIcon.setImageResource(R.drawable.iv);
                } else {
                    holder.stateIcon.setImageResource(R.drawable.iu);
                }
                holder.clickArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A child tap updates the child, totalSize and the parent's selectedSize,
                        // then derives the parent state. Example: a 10 MB group with 6 MB and 4 MB
                        // children, both selected, has selectedSize 10 (SELECTED); unticking the 4
                        // MB child gives 6 (PARTIAL); unticking the 6 MB child gives 0
                        // (UNSELECTED).
                        JunkNode junkGroup = (JunkNode) getGroup(groupPosition);
                        if (resultsShown) {
                            if (junkChild.type == JunkNode.NodeType.TEMP) {
                                toggleNode(junkChild);
                            } else {
                                if (junkChild.state == JunkNode.SelectState.SELECTED) {
                                    junkChild.setState(JunkNode.SelectState.UNSELECTED);
                                    totalSize -= junkChild.size;
                                    junkGroup.selectedSize -= junkChild.size;
                                } else {
                                    junkChild.setState(JunkNode.SelectState.SELECTED);
                                    totalSize += junkChild.size;
                                    junkGroup.selectedSize += junkChild.size;
                                }
                                if (junkGroup.selectedSize == 0) {
                                    // The parent's state field is assigned directly rather than
                                    // through setState, so its children keep their own states.
                                    junkGroup.state = JunkNode.SelectState.UNSELECTED;
                                } else if (junkGroup.selectedSize == junkGroup.size) {
                                    junkGroup.state = JunkNode.SelectState.SELECTED;
                                } else {
                                    junkGroup.state = JunkNode.SelectState.PARTIAL;
                                }
                            }
                            refreshProgress(false, "");
                            updateCleanButton();
                        }
                    }
                });
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Flips a whole node and moves its full size in or out of totalSize, then refreshes the
         * header and the button.
         */
        private void toggleNode(final JunkNode node) {
            if (node.state == JunkNode.SelectState.SELECTED) {
                totalSize -= node.size;
                node.setState(JunkNode.SelectState.UNSELECTED);
            } else {
                totalSize += node.size;
                node.setState(JunkNode.SelectState.SELECTED);
            }
            HorseJC.this.refreshProgress(false, "");
            updateCleanButton();
        }

        /**
         * When every non-null group is UNSELECTED, the button turns grey and loses its listener;
         * any SELECTED or PARTIAL group restores both.
         */
        final void updateCleanButton() {
            boolean isNothingSelected = true;
            int count = junkRoot.childCount();
            for (int i = 0; i < count; i++) {
                JunkNode child = junkRoot.getChild(i);
                if (child != null && child.state != JunkNode.SelectState.UNSELECTED) {
                    isNothingSelected = false;
                    break;
                }
            }
            if (isNothingSelected) {
                cleanButton.setBackgroundColor(getResources().getColor(R.color.dd));
                cleanButton.setOnClickListener(null);
            } else {
                cleanButton.setBackgroundResource(R.drawable.e6);
                cleanButton.setOnClickListener(cleanClickListener);
            }
        }
    }

    /**
     * Shared by group and child rows; child rows leave groupCheckIcon null, and only getGroupView
     * reads it.
     */
    private static final class CleanViewHolder {
        TextView titleView;
        TextView sizeView;
        ImageView appIcon;
        ImageView groupCheckIcon;
        ImageView stateIcon;
        View leftContainer;
        View rightContainer;
        View clickArea;

        private CleanViewHolder() {

        }
    }

}
