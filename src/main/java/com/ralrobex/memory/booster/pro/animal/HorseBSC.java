/*
 * Shows a centered progress dialog while it may scan background app memory and stop background
 * services, then swaps the dialog for a result card that can also carry a native ad. onCreate
 * starts an ad load and picks one of two paths: a 5 s pulse with a MemoryScanTask, or a 3 s pulse
 * with no scan. Either path posts hideRunnable, which animates the dialog away and, 500 ms after
 * that animation ends, posts showResultRunnable to fill and animate the card. adListener and the
 * scan task write the fields that the card reads later: adData, trackingId, appCount and
 * memorySize. Pausing finishes the activity, and onDestroy clears all pending handler work.
 */
package com.ralrobex.memory.booster.pro.animal;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.device.CleanUtils;
import com.ralrobex.memory.booster.pro.device.MemoryUtils;
import com.squareup.picasso.Picasso;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.fw.basemodules.ad.config.AdConfig;
import com.fw.basemodules.ad.tracking.AdClickTracker;
import com.fw.basemodules.ad.loader.AdLoadListener;
import com.fw.basemodules.ad.loader.AdLoader;
import com.fw.basemodules.ad.loader.AdResult;
import com.fw.basemodules.ad.loader.NativeAdResult;
import com.fw.basemodules.utils.OmAsyncTask;
import com.fw.ls.timely.utils.AdTagUtils;
import com.fw.ls.timely.traffic.HondaAvll;

import java.util.HashMap;

public class HorseBSC extends Activity implements View.OnClickListener
{

    /**
     * Base unit in milliseconds for every delay in this class: the 3 s and 5 s pulses and the 4 s
     * auto close are multiples of it.
     */
    private static final long ANIM_SECOND_DELAY = 1000;

    private RelativeLayout dialogLayout;
    RelativeLayout contentLayout;
    RelativeLayout rootLayout;
    ImageView progressIcon;
    private TextView hintText;
    TextView titleText;
    TextView subtitleText;
    ImageView badgeIcon;
    private ImageView logoView;
    private Animation pulseAnimation;
    private Animation contentAnimation;

    private Animation hideAnimation;
    ImageView closeButton;
    private MemoryScanTask scanTask;
    /**
     * Written by scanMemory on a background thread and read on the UI thread, hence volatile. It
     * starts at 0, and a value of 0 makes the card show the generic title.
     */
    private volatile long memorySize;
    private volatile int appCount;
    private AdLoader adLoader;
    private String trackingId;
    HondaAvll nativeAdView;


    /**
     * Set to true only when showResultRunnable binds a native ad. While it stays false, the card
     * closes itself 4 s after its entrance animation.
     */
    boolean adShown = false;
    /**
     * Overwritten by whichever delayed runnable onCreate posts, before showResultRunnable reads
     * it, so the initial value is never used.
     */
    boolean showMemorySize = true;
    NativeAd nativeAd;
    /**
     * Created during construction on the UI thread, so every runnable posted here runs on the UI
     * thread. onDestroy relies on all delayed work going through this one handler.
     */
    Handler uiHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Zero resource ids turn off the enter and exit transition animations for this activity.
        overridePendingTransition(0, 0);
        setContentView(R.layout.a7);

        adLoader = AdLoader.getInstance(getApplicationContext());
        // The listener is added before load(30) so that the results of this load reach adListener.
        // onDestroy removes it with the same slot number, 30.
        adLoader.addListener(30, adListener);
        adLoader.load(30);
        rootLayout = (RelativeLayout) findViewById(R.id.nv);
        dialogLayout = (RelativeLayout) findViewById(R.id.m_);
        logoView = (ImageView) findViewById(R.id.nw);
        progressIcon = (ImageView) findViewById(R.id.nx);
        hintText = (TextView) findViewById(R.id.a22);
        contentLayout = (RelativeLayout) findViewById(R.id.nz);
        badgeIcon = (ImageView) findViewById(R.id.oc);
        titleText = (TextView) findViewById(R.id.od);
        subtitleText = (TextView) findViewById(R.id.oe);
        closeButton = (ImageView) findViewById(R.id.og);
        // ImageView alpha here uses the 0 to 255 scale, so 60 gives about 24% opacity.
        closeButton.setAlpha(60);
        nativeAdView = (HondaAvll) findViewById(R.id.of);


        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // Measured unbounded, which gives the dialog's natural size.
        dialogLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int dialogLayoutHeight = dialogLayout.getMeasuredHeight();
        int dialogLayoutWidth = dialogLayout.getMeasuredWidth();
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        // Center the dialog on the screen
        RelativeLayout.LayoutParams dialogParams = (RelativeLayout.LayoutParams) dialogLayout
                .getLayoutParams();
        // Integer halves of the free space: a 1080-wide screen and a 600-wide dialog give 540 -
        // 300 = 240. If the dialog is larger than the screen, the margin becomes negative.
        dialogParams.leftMargin = (screenWidth / 2) - (dialogLayoutWidth / 2);
        dialogParams.topMargin = (screenHeight / 2) - (dialogLayoutHeight / 2);
        rootLayout.updateViewLayout(dialogLayout, dialogParams);

        if (pulseAnimation == null)
        {
            pulseAnimation = AnimationUtils.loadAnimation(this, R.anim.m);
        }
        // When the cooldown is over, a real scan runs and the pulse lasts 5 s. Otherwise the scan
        // is skipped, the pulse lasts 3 s and showMemorySize is false, so the result shows the
        // generic title.
        if(CleanUtils.isBoostCooldownOver(HorseBSC.this))
        {

            // 5 × 1000 = 5000 ms, which matches the delay of the runnable that ends the pulse
            // below.
            pulseAnimation.setDuration(5 * ANIM_SECOND_DELAY);
            progressIcon.startAnimation(pulseAnimation);
            scanTask = new MemoryScanTask();
            scanTask.execute();
            // The scan result is not awaited. If the task is still running after 5 s, memorySize
            // and appCount may still be zero when the result card reads them.
            uiHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // true lets showResultRunnable use the scanned appCount and memorySize, as
                    // long as memorySize is above zero.
                    showMemorySize = true;
                    progressIcon.clearAnimation();
                    progressIcon.setVisibility(View.INVISIBLE);
                    // Any queued copy is removed before posting, so at most one hideRunnable is
                    // pending.
                    uiHandler.removeCallbacks(hideRunnable);
                    uiHandler.post(hideRunnable);
                }
            }, 5 * ANIM_SECOND_DELAY);
        }
        else
        {
            pulseAnimation.setDuration(3 * ANIM_SECOND_DELAY);
            progressIcon.startAnimation(pulseAnimation);
            uiHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // false forces the generic title even if memorySize holds a value.
                    showMemorySize = false;
                    progressIcon.clearAnimation();
                    progressIcon.setVisibility(View.INVISIBLE);
                    uiHandler.removeCallbacks(hideRunnable);
                    uiHandler.post(hideRunnable);
                }
            }, 3 * ANIM_SECOND_DELAY);
        }

        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window is 90% of the display width, with the fraction truncated by the cast: 1080
        // gives 972. The window height is not changed.
        params.width = (int) (display.getWidth() * 0.9);


        getWindow().setAttributes(params);


    }


    @Override
    protected void onPause()
    {
        super.onPause();
        // Any interruption, such as another activity coming in front or the screen turning off,
        // closes this screen instead of leaving it to resume. onDestroy then drops pending
        // runnables and the scan.
        finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // true marks the key as consumed. Only keys other than back take their result from super.
        boolean result = true;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            {
                // For back, super.onKeyDown is not called, so the platform never starts tracking
                // the key. The activity closes here on key down instead of going through
                // onBackPressed.
                finish();
                break;
            }
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    public void onClick(View v)
    {

        // Only rootLayout and contentLayout are given this listener. A tap on the card (R.id.nz)
        // does nothing, and a tap on the surrounding root closes the activity.
        switch (v.getId())
        {
            case R.id.nz:
            {

                break;
            }
            default:
            {
                finish();
                break;
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy()
    {

        super.onDestroy();
        // Every delayed runnable is posted on uiHandler, so none fires after destroy.
        uiHandler.removeCallbacksAndMessages(null);
        if (scanTask != null)
        {
            // Cancels the scan if it is still running, so its background work stops being tied to
            // this destroyed activity.
            scanTask.cancel(true);
        }
        if (contentAnimation != null)
        {
            contentAnimation.cancel();
        }
        if (pulseAnimation != null)
        {
            pulseAnimation.cancel();
        }
        if (hideAnimation != null)
        {
            hideAnimation.cancel();
        }
        // Uses the same slot number as addListener in onCreate, so the loader stops calling back
        // into this activity.
        adLoader.removeListener(30, adListener);
        adLoader = null;

        adData = null;

    }



    /**
     * Plays R.anim.a0 on the dialog. The listener is attached again on each run, and
     * showResultRunnable is queued only from its end callback, which orders the card after the
     * dialog animation.
     */
    Runnable hideRunnable = new Runnable()
    {
        @Override
        public void run()
        {
                if (hideAnimation == null)
                {
                    hideAnimation = AnimationUtils.loadAnimation(HorseBSC.this, R.anim
                            .a0);
                }
                hideAnimation.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        // A view animation does not change visibility by itself, so the dialog is
                        // removed here once the animation ends.
                        dialogLayout.setVisibility(View.GONE);
                        // The 500 ms gap separates the dialog leaving from the card appearing. The
                        // runnable goes through uiHandler, so onDestroy can cancel it.
                        uiHandler.postDelayed(showResultRunnable, 500);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {

                    }
                });
                dialogLayout.startAnimation(hideAnimation);

        }
    };



    /**
     * Builds the result card: it binds the ad if one has arrived, sets the title and subtitle,
     * then runs the entrance animation and attaches the click handlers.
     */
    private Runnable showResultRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            contentLayout.setVisibility(View.VISIBLE);
            // adData is null if no native ad has loaded or been cached yet. An ad that arrives
            // after this point is never shown, because this runnable runs only once.
            if (adData != null)
            {
                // adListener stores only NativeAdResult instances in adData, and this cast depends
                // on that.
                NativeAd nativeAd = ((NativeAd) adData.getAd());
                if (nativeAd != null)
                {
                    HorseBSC.this.nativeAd = nativeAd;
                    nativeAdView.setVisibility(View.VISIBLE);

                    // Bind the loaded native ad into the ad card
                    HondaAvll adView = nativeAdView;
                    int sourceType = adData.getSourceType();
                    // trackingId comes from onConfigLoaded and stays null if no usable config
                    // arrived before this point.
                    String placementId = trackingId;
                    Bitmap adTag = AdTagUtils.createAdTagBitmap(adView.getResources()
                            .getDimensionPixelSize(com.fw.ls.timely.R.dimen.ad_tag_size));
                    adView.adTagView.setImageBitmap(adTag);
                    ImageView coverView = adView.coverView;
                    View coverOverlay = adView.coverOverlay;
                    ViewGroup.LayoutParams coverParams = coverView.getLayoutParams();
                    // The cover and its optional overlay are both set to adView.coverHeight, so
                    // the overlay stays the same size as the image.
                    coverParams.height = adView.coverHeight;
                    coverView.setLayoutParams(coverParams);
                    if (coverOverlay != null)
                    {
                        ViewGroup.LayoutParams overlayParams = coverOverlay.getLayoutParams();
                        overlayParams.height = adView.coverHeight;
                        coverOverlay.setLayoutParams(overlayParams);
                    }
                    NativeAd.Image coverImage = nativeAd.getAdCoverImage();
                    if (coverImage != null && coverImage.getUrl() != null)
                    {
                        Picasso.with(adView.getContext()).load(coverImage.getUrl()).into(adView.coverView, null);
                    }
                    NativeAd.Image iconImage = nativeAd.getAdIcon();
                    if (iconImage != null)
                    {
                        Picasso.with(adView.getContext()).load(iconImage.getUrl()).into(adView.iconView, null);
                    }
                    adView.titleView.setText(nativeAd.getAdTitle());
                    adView.socialContextView.setText(nativeAd.getAdSocialContext());
                    adView.callToActionView.setVisibility(View.VISIBLE);
                    adView.callToActionView.setText(nativeAd.getAdCallToAction());
                    AdChoicesView adChoicesView = new AdChoicesView(adView.getContext(), nativeAd, true);
                    adView.adChoicesContainer.addView(adChoicesView);
                    // Registers the whole ad card with the ad library, so taps and impressions on
                    // it count toward the ad.
                    nativeAd.registerViewForInteraction(adView);
                    AdClickTracker.register(adView.getContext(), nativeAd, placementId, sourceType);

                    // Turns off the 4 s auto close, so a card that shows an ad stays open until
                    // the user dismisses it.
                    adShown = true;
                }
            }
            titleText.setVisibility(View.VISIBLE);
            badgeIcon.setVisibility(View.VISIBLE);
            subtitleText.setText(R.string.io);
            // The scanned figures are shown only on the scan path and only when the total is above
            // zero. A skipped scan, an empty result or a scan still running after 5 s all lead to
            // R.string.iq.
            if(showMemorySize && memorySize > 0)
            {
                String memorySizeText = CleanUtils.formatSize(memorySize);
                String title = getString(R.string.ip, String.valueOf(appCount), memorySizeText);
                if (titleText != null && !TextUtils.isEmpty(title))
                {
                    // Highlight the size part of the title
                    SpannableString spannable = new SpannableString(title);
                    // Finds the formatted size inside the formatted title. If the resource shows
                    // it in a different form, start is -1, no span is applied and titleText is
                    // left unchanged.
                    int start = title.indexOf(memorySizeText);
                    if (start != -1)
                    {
                        if (!TextUtils.isEmpty(spannable))
                        {
                            // Spans cover the range [start, start + length): a size at index 12
                            // with length 6 covers characters 12 through 17. The relative size of
                            // 1.125 makes that text 12.5% larger.
                            spannable.setSpan(new RelativeSizeSpan(1.125f), start,
                                    memorySizeText.length() + start, 0);
                            spannable.setSpan(new StyleSpan(Typeface.BOLD), start,
                                    memorySizeText.length() + start, 0);
                        }
                        // The builder copies the size and bold spans and then adds the color over
                        // the same range, marked exclusive at both ends.
                        SpannableStringBuilder builder = new SpannableStringBuilder(spannable);
                        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.h4)), start,
                                memorySizeText.length() + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        titleText.setText(builder);
                    }
                }
            }
            else
            {
                titleText.setText(getString(R.string.iq));
            }

            contentAnimation = AnimationUtils.loadAnimation(HorseBSC.this, R.anim
                    .x);

            // The click listeners are attached only when this animation ends, so taps during the
            // entrance do nothing.
            contentAnimation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    if (!adShown)
                    {
                        // 4 × 1000 = 4000 ms after the card settles, an ad-less card closes
                        // itself. This is posted on uiHandler, so an earlier destroy cancels it.
                        uiHandler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                finish();
                            }
                        }, 4 * ANIM_SECOND_DELAY);
                    }
                    rootLayout.setOnClickListener(HorseBSC.this);
                    contentLayout.setOnClickListener(HorseBSC.this);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }
            });
            contentLayout.startAnimation(contentAnimation);
        }
    };


    private AdResult adData;
    /**
     * Callbacks that may arrive at any time before the card is shown. They only store data in
     * fields, which showResultRunnable reads later.
     */
    private AdLoadListener adListener = new AdLoadListener()
    {

        @Override
        public void onConfigLoaded(AdConfig adConfig)
        {
            // Only the first item and its first network config are used. If either list is empty
            // or null, trackingId keeps its previous value.
            if(adConfig != null && adConfig.items != null && adConfig.items.size() > 0)
            {
                AdConfig.AdConfigItem item = adConfig.items.get(0);
                if(item != null && item.networkConfigs != null && item.networkConfigs.size() > 0)
                {
                    AdConfig.AdNetWorkConfig adNetWorkConfig = item.networkConfigs.get(0);
                    trackingId = adNetWorkConfig.trackingId;
                }
            }
        }

        @Override
        public void onAdLoaded(AdResult adResult)
        {
            if (adResult != null)
            {
                // Results that are not native are ignored. A load and a cache callback both
                // overwrite adData, so the last one to arrive before the card is shown wins.
                if (adResult instanceof NativeAdResult)
                {
                    adData = adResult;
                }
            }
        }

        @Override
        public void onAdFailed()
        {

        }

        @Override
        public void onAdCached(AdResult adResult)
        {
            if (adResult != null)
            {
                if (adResult instanceof NativeAdResult)
                {
                    adData = adResult;
                }
            }
        }
    };

    /**
     * The background scan for the cooldown path. doInBackground runs scanMemory, and onPostExecute
     * records the time of the boost once the work finishes.
     */
    private final class MemoryScanTask extends OmAsyncTask<Object, Integer, Object> implements MemoryUtils.KillListener
    {

        @Override
        protected Object doInBackground(Object[] params)
        {
            return scanMemory();
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        public void onKilled(int killedCount)
        {

        }


        /**
         * Runs on a background thread. appCount and memorySize are written here only once the sum is
         * complete, and read on the UI thread. The total is the sum of the map's values, and it
         * stays 0 when the map is empty.
         */
        private Void scanMemory()
        {

            HashMap<String, Long> appMemory
                    = MemoryUtils.getBackgroundAppMemory(HorseBSC.this, null);
            long total = 0;
            for (Long ramSize : appMemory.values())
            {
                total += ramSize;
            }
            appCount = appMemory.size();
            memorySize = total;
            // The kill runs after the totals are published, so the figures describe memory
            // measured before the services were stopped. The task passes itself as the listener
            // for onKilled.
            MemoryUtils.killBackgroundServices(HorseBSC.this, MemoryScanTask.this);
            return null;
        }

        @Override
        protected void onPostExecute(Object o)
        {
            // This runs on the UI thread after scanMemory has returned, and it saves the current
            // time as the last boost clean time through CleanUtils.
            CleanUtils.saveLastShortcutBoostCleanTime(HorseBSC.this, System.currentTimeMillis());
        }
    }

    @Override
    public void finish()
    {
        super.finish();
    }
}
