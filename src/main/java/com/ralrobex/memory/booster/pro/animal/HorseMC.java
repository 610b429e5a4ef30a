/*
 * Runs a one-shot cleanup screen: it spins an icon while killing other apps' background processes
 * and measuring cache size, then shows a result card with an optional native ad. onCreate decides
 * from stored preferences whether to request an ad today and fades the content in. When the fade
 * ends, it may start a cache scan, starts the rotation and, 300 ms later, a particle effect.
 * Rotation start launches the kill task, and rotation end swaps in the result panel. The fields
 * cleanedSize, adResult and adId are filled by background tasks and the ad listener, and read only
 * when the rotation ends. Stopping the screen finishes it, and onDestroy cancels whatever is still
 * running.
 */
package com.ralrobex.memory.booster.pro.animal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.device.PrefUtils;
import com.ralrobex.memory.booster.pro.traffic.YuTongRCPV;
import com.facebook.ads.NativeAd;
import com.fw.basemodules.ad.config.AdConfig;
import com.fw.basemodules.ad.loader.AdLoadListener;
import com.fw.basemodules.ad.loader.AdLoader;
import com.fw.basemodules.ad.loader.AdResult;
import com.fw.basemodules.ad.loader.NativeAdResult;
import com.fw.basemodules.ad.traffic.BydABS;
import com.fw.basemodules.utils.CacheScanner;
import com.fw.basemodules.utils.DateUtils;
import com.ralrobex.memory.booster.pro.device.CleanUtils;
import com.fw.basemodules.utils.OmAsyncTask;
import com.fw.basemodules.utils.AdsPreferences;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HorseMC extends Activity {
    /**
     * Stays hidden unless a native ad is bound when the rotation ends.
     */
    BydABS adContainer;
    View resultPanel;
    NativeAd nativeAd;
    TextView sizeLabel;
    TextView titleText;
    ImageView iconImage;
    ImageView closeButton;
    View contentView;
    ImageView rotateImage;
    ObjectAnimator rotateAnimator;
    /**
     * Recomputed when the fade-in ends; when false, no scan runs and the result shows the fixed
     * message.
     */
    boolean showSize = true;
    /**
     * Written on a background thread by CacheSizeTask and read on the UI thread when the rotation
     * ends, so a scan that has not finished yet can still read as 0 there.
     */
    long cleanedSize;
    View loadingView;
    int screenWidth;
    int screenHeight;

    /**
     * Kept so onDestroy can cancel it.
     */
    OmAsyncTask killTask;
    Animation resultAnimation;

    private AdLoader adLoader;
    /**
     * Only NativeAdResult values are stored here, and it is read once, when the rotation ends, so
     * an ad arriving later is not shown on this screen.
     */
    AdResult adResult;
    /**
     * The first placement id of the first config item, passed to bindAd; it stays null if the
     * config has none.
     */
    String adId;

    /**
     * The ad slot comes from the launching intent's viewId extra, with 0 as the default. It selects
     * which ad entry point the loader serves.
     */
    private int adSlot = 0; // 用来区分ad不同入口
    /**
     * Decides whether the result panel closes itself on a timer.
     */
    boolean adShown = false;
    YuTongRCPV particleView;
    ValueAnimator particleAnimator;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap);

        final Intent intent = getIntent();
        if (intent != null) {
            adSlot = intent.getIntExtra("viewId", 0);
        }

        contentView = findViewById(R.id.q1);
        rotateImage = (ImageView) findViewById(R.id.q4);
        particleView = (YuTongRCPV) findViewById(R.id.q5);
        loadingView = findViewById(R.id.q2);
        resultPanel = findViewById(R.id.nz);
        iconImage = (ImageView) findViewById(R.id.oc);
        sizeLabel = (TextView) findViewById(R.id.od);
        titleText = (TextView) findViewById(R.id.oe);
        closeButton = (ImageView) findViewById(R.id.og);
        // The int overload uses a 0 to 255 scale, so 60 is about 24% opaque.
        closeButton.setAlpha(60);
        adContainer = (BydABS) findViewById(R.id.of);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        // 如果还没上一次显示广告日期 则展示
        boolean isLoadAd;
        // Comparing days as numbers assumes formatDay yields digits whose value grows with later
        // days; a non-numeric string would make parseLong throw.
        final long today = Long
                .parseLong(DateUtils.formatDay(System.currentTimeMillis()));
        final long lastShowDay = PrefUtils.readLong(this,
                "hm_clean_show_date");
        // The count is only raised when an ad is actually bound. Example: the first visit of a day
        // binds an ad, saving today and count 1, so a second visit that day reads 1 and loads
        // nothing. If no ad was ever bound, the date is not saved, and later visits keep loading.
        if (today > lastShowDay) {
            PrefUtils.saveInt(this, "hm_clean_display_num", 0);
            isLoadAd = true;
        } else {
            final int hmShowCount = PrefUtils.readInt(this,
                    "hm_clean_display_num");
            isLoadAd = hmShowCount <= 0;
        }
        if (isLoadAd) {
            adLoader = AdLoader.getInstance(getApplicationContext());
            // The listener is registered under the same adSlot it is later removed with in
            // onDestroy.
            adLoader.addListener(adSlot, adListener);
            adLoader.load(adSlot);
        }
        // Used only to place and size the particle effect.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        // 显示卡片 动画
        final ObjectAnimator contentFadeIn = ObjectAnimator.ofFloat(
                contentView, "alpha", 0, 1);
        // The 500 ms fade must finish before anything else starts, because every later step hangs
        // off its end callback.
        contentFadeIn.setDuration(500);
        contentFadeIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(final Animator animation) {

            }

            @Override
            public void onAnimationEnd(final Animator animation) {

                contentView.setVisibility(View.VISIBLE);
                // The timestamp is written by KillBackgroundTask when it finishes. Example: a
                // clean 30 s ago gives 30000 ms, which is not over 60000, so the scan is skipped
                // and cleanedSize is forced to 0.
                showSize = HorseMC.this != null
                        && System.currentTimeMillis()
                        - AdsPreferences.getInstance(HorseMC.this).getLong("lt_bt_cn_t",
                        0L) > 60 * 1000;

                if (showSize) {
                    // Runs in the background while the rotation plays.
                    new CacheSizeTask().execute();
                } else {
                    cleanedSize = 0;
                }
                rotateImage.setVisibility(View.VISIBLE);
                rotateAnimator = ObjectAnimator.ofFloat(rotateImage, "rotation",
                        0, 360);
                rotateAnimator.setInterpolator(new LinearInterpolator());
                rotateAnimator.setDuration(500);
                rotateAnimator.setRepeatCount(6);
                rotateAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(final Animator animation) {
                        // The kill task starts with the spin, so the kills happen while the user
                        // watches it.
                        loadingView.clearAnimation();
                        killTask = new KillBackgroundTask();
                        killTask.execute();
                    }

                    @Override
                    public void onAnimationEnd(final Animator animation) {

                        // 清理粒子
                        if (particleAnimator != null) {
                            // Ending the particle animator stops its endless repeats before the
                            // view is cleared and hidden.
                            particleAnimator.end();
                            particleView.clear();
                            particleView.setVisibility(View.GONE);
                        }
                        contentView.clearAnimation();
                        rotateImage.clearAnimation();
                        rotateImage.setVisibility(View.GONE);
                        contentView.setVisibility(View.GONE);
                        // The spinner and content are hidden in the same callback that reveals the
                        // result panel, so the two never show together.
                        resultPanel.setVisibility(View.VISIBLE);

                        // Only an ad delivered before this moment is displayed.
                        if (adResult != null) {
                            final NativeAd adObj = (NativeAd) adResult.getAd();
                            if (adObj != null) {
                                nativeAd = adObj;
                                adContainer.setVisibility(View.VISIBLE);
                                adContainer.bindAd(adObj,
                                        adResult.getPlacement(), adId);
                                final TextView btnInstall = (TextView) adContainer
                                        .findViewById(R.id.rz);
                                if (btnInstall != null) {
                                    // The install button is looked up inside the bound ad view and
                                    // may be absent, hence the null check.
                                    btnInstall.setBackgroundResource(R.drawable.e6);
                                }
                                adShown = true;
                                // Saving today and raising the count is what makes the check in
                                // onCreate skip loading on the next visit the same day.
                                PrefUtils.saveLong(HorseMC.this, "hm_clean_show_date", today);
                                PrefUtils.saveInt(HorseMC.this, "hm_clean_display_num", PrefUtils.readInt(HorseMC.this, "hm_clean_display_num") + 1);
                            }
                        }

                        sizeLabel.setVisibility(View.VISIBLE);
                        iconImage.setVisibility(View.VISIBLE);
                        titleText.setText(R.string.io);
                        // The fixed message covers both a skipped scan and a scan that reported
                        // nothing.
                        if (!showSize || cleanedSize <= 0) {
                            sizeLabel.setText(getString(R.string.iq));
                        } else {
                            final String sizeText = CleanUtils
                                    .formatSize(cleanedSize);
                            // The size is formatted into the string resource, then located by
                            // indexOf so only that substring gets styled. The label is set only
                            // when the substring is found.
                            final String message = getString(R.string.in, sizeText);
                            if (sizeLabel != null && !TextUtils.isEmpty(message)) {
                                SpannableString tipSpannableStr = new SpannableString(message);
                                int startIndex = message.indexOf(sizeText);

                                if (startIndex != -1) {
                                    if (!TextUtils.isEmpty(tipSpannableStr)) {
                                        // Example: sizeText "12 MB" at index 8 gets spans over 8
                                        // to 13, drawn at 1.125 times the size and in bold.
                                        tipSpannableStr.setSpan(new RelativeSizeSpan(1.125f), startIndex, startIndex + sizeText.length(), 0);
                                        tipSpannableStr.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), startIndex, startIndex + sizeText.length(), 0);
                                    }
                                    SpannableStringBuilder builder = new SpannableStringBuilder(tipSpannableStr);
                                    // The builder keeps the size and bold spans from
                                    // tipSpannableStr and adds the color over the same range.
                                    builder.setSpan(new ForegroundColorSpan(HorseMC.this.getResources().getColor(R.color.cw)), startIndex, startIndex + sizeText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    sizeLabel.setText(builder);
                                }
                            }
                        }

                        // 结果面板 动画
                        resultAnimation = AnimationUtils.loadAnimation(
                                HorseMC.this, R.anim.x);
                        resultAnimation
                                .setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(
                                            final Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(
                                            final Animation animation) {
                                        // 结果面板点击关闭
                                        resultPanel
                                                .setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            final View v) {
                                                        finish();
                                                    }
                                                });
                                        // 结果面板计时关闭
                                        final Handler handler = new Handler();
                                        // With an ad showing, the panel stays until a tap, the
                                        // close button or onStop. Without one, it closes itself
                                        // after 4 s.
                                        if (!adShown) {
                                            // 计时器关闭清理界面
                                            handler.postDelayed(
                                                    new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            finish();
                                                        }
                                                    }, 4 * 1000);
                                        }

                                    }

                                    @Override
                                    public void onAnimationRepeat(
                                            final Animation animation) {

                                    }
                                });
                        resultPanel.startAnimation(resultAnimation);
                    }

                    @Override
                    public void onAnimationCancel(final Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(final Animator animation) {

                    }
                });
                rotateAnimator.start();

                // 定时 播放雪花飘旋转动画
                final Handler handler = new Handler();
                // The particles start 300 ms after the spin, which is well before the 3.5 s end
                // that tears them down.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Drops any earlier particle animator so only one drives the view.
                        if (particleAnimator != null) {
                            particleAnimator.cancel();
                            particleAnimator = null;
                        }

                        // 雪花飘
                        final Resources res = getResources();
                        // Example: a width of 1080 and a dimension of 40 px give centerX 540 - 20
                        // = 520 and range 540.
                        final int centerX = screenWidth / 2 - res.getDimensionPixelSize(R.dimen.gu) / 2;
                        final int centerY = screenHeight / 2;
                        final int range = screenWidth / 2;
                        particleView.setViewXYR(centerX, centerY, range);
                        particleView.setColor(Color.WHITE);         //绘制颜色
                        particleView.setParticlesCount(15);         //个数
                        particleView.setMinStep(13);                 //消散速度
                        particleView.setStartAlpha(200);            //开始透明度
                        particleView.setAlphaStep(0);               //透明度变化值
                        particleView.setAngleStep(0.05);            //旋转的角速度
                        // A quarter of the screen width, e.g. 270 px on a 1080 px screen.
                        particleView.setOutStartRange(screenWidth / 2 / 2);  //开始离中心点的距离
                        particleView.setInOutStartRange(screenWidth / 2 / 2);   //开始离中心点最小距离
                        particleView.setParticleRadiusSingle(2);    //宽度
                        // 初始化粒子集合
                        particleView.initParticles();
                        // 开启动画
                        particleAnimator = ValueAnimator.ofInt(0, 1);
                        particleAnimator.setRepeatCount(ValueAnimator.INFINITE);
                        particleAnimator.setDuration(30);
                        particleAnimator.setInterpolator(new LinearInterpolator());
                        particleAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                particleView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                                particleView.move();
                            }
                        });
                        particleAnimator.start();
                    }
                }, 300);
            }
        });
        contentFadeIn.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen always finishes it, so the cleanup in onDestroy runs rather than a
        // paused animation.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown stops every animator and task that could still call back into the views after
        // destruction.
        if (loadingView != null && loadingView.getAnimation() != null) {
            loadingView.clearAnimation();
        }
        if (particleAnimator != null) {
            // end is needed because the animator repeats forever and would otherwise keep calling
            // move.
            particleAnimator.end();
        }
        if (rotateAnimator != null) {
            // Its end callback shows the result, so it is detached before the cancel.
            rotateAnimator.removeAllListeners();
            rotateAnimator.cancel();
        }
        if (killTask != null) {
            // true lets the running background work be interrupted.
            killTask.cancel(true);
        }

        if (resultAnimation != null) {
            resultAnimation.cancel();
        }

        if (adLoader != null) {
            // Removal uses the same slot the listener was registered with; adLoader is null when
            // onCreate skipped the load.
            adLoader.removeListener(adSlot, adListener);
        }
        // Clearing these prevents any reference to a loaded ad from outliving the screen.
        adLoader = null;
        adResult = null;

    }

    /**
     * Reports nothing through onPostExecute; its only output is cleanedSize, read when the
     * rotation ends.
     */
    final class CacheSizeTask extends OmAsyncTask {

        @Override
        protected Object doInBackground(final Object... params) {
            // The callback adds each size reported during the scan, and the value scan returns is
            // then assigned to the same field.
            cleanedSize = CacheScanner.scan(HorseMC.this,
                    new CacheScanner.SizeCallback() {
                        @Override
                        public void onSizeAdded(final long size) {
                            cleanedSize += size;
                        }
                    });

            return null;
        }

        @Override
        protected void onPostExecute(final Object o) {
        }
    }

    /**
     * Its only side effect seen by the UI is the timestamp it saves on completion.
     */
    final class KillBackgroundTask extends OmAsyncTask<Object, Integer, Object> {
        @Override
        protected Object doInBackground(final Object[] params) {
            return killBackgroundApps();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        private Void killBackgroundApps() {

            if (HorseMC.this == null) {
                return null;
            }

            // Meant to hold package names already handled so each package is killed once.
            final Set<String> pkgNames = new HashSet<>();
            final ActivityManager activityManager = (ActivityManager) HorseMC.this
                    .getApplicationContext().getSystemService(
                            ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for every running service the platform is willing to report.
            final List<ActivityManager.RunningServiceInfo> serviceInfoList = activityManager
                    .getRunningServices(Integer.MAX_VALUE);
            if (serviceInfoList != null) {
                for (final ActivityManager.RunningServiceInfo serviceInfo : serviceInfoList) {
                    final String pkgName = serviceInfo.service
                            .getPackageName();
                    // Foreground services and this app's own package are left alone.
                    if (serviceInfo.foreground) {
                        continue;
                    }
                    if (pkgName.equals(HorseMC.this.getPackageName())) {
                        continue;
                    }
                    if (pkgNames.contains(pkgName)) {
                        continue;
                    }
                    try {
                        // A failure for one package is printed and the loop moves on to the next
                        // service.
                        activityManager.killBackgroundProcesses(pkgName);
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Object o) {
            // Runs on the UI thread after the kills; the check in onCreate reads this value to
            // skip the scan within the next 60 s.
            AdsPreferences.getInstance(HorseMC.this).putLong("lt_bt_cn_t",
                    System.currentTimeMillis());
        }
    }

    /**
     * Callbacks only store results in fields; nothing is drawn until the rotation ends.
     */
    private AdLoadListener adListener = new AdLoadListener() {
        @Override
        public void onConfigLoaded(AdConfig config) {

            // An empty or missing config leaves adId null, and bindAd then receives null.
            if (config == null || config.items == null || config.items.size() <= 0) {
                return;
            }
            AdConfig.AdConfigItem item = config.items.get(0);
            if (item != null && item.placements != null && item.placements.size() > 0) {
                adId = item.placements.get(0).placementId;
            }

        }

        @Override
        public void onAdLoaded(AdResult result) {
            if (result != null) {
                // Other result types are ignored, since the display code casts the ad to NativeAd.
                if (result instanceof NativeAdResult) {
                    adResult = result;
                }
            }
        }

        @Override
        public void onLoadFailed() {

        }

        @Override
        public void onAdUpdated(AdResult result) {
            // An updated result replaces the stored one under the same native-only rule, so the
            // latest one before the rotation ends is shown.
            if (result != null) {
                if (result instanceof NativeAdResult) {
                    adResult = result;
                }
            }
        }
    };
}
