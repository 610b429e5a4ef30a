/*
 * Shows one native ad in a popup window whose width is the screen's shorter side less two margins.
 * A caller passes the ad through start, which stores it in the static pendingAd before launching.
 * onCreate binds that ad directly; if none is pending and the intent carries a key, onCreate
 * builds a one-ad AdConfig and waits for the loader listener to hand a NativeAdResult to bindAd.
 * bindAd fills the views, registers the layout for interaction, and arms click tracking either at
 * once or only after a cover view is tapped, depending on the click extra. An ACTION_UP on the ad
 * tracks the click and finishes the activity, and onDestroy detaches the listener and unregisters
 * and clears pendingAd.
 */
package com.fw.basemodules.animal;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.fw.basemodules.R;
import com.fw.basemodules.ServiceLocator;
import com.fw.basemodules.listener.EventLogger;
import com.fw.basemodules.ad.config.AdConfig;
import com.fw.basemodules.ad.config.AdSource;
import com.fw.basemodules.ad.loader.AdLoadListener;
import com.fw.basemodules.ad.loader.AdLoader;
import com.fw.basemodules.ad.loader.AdResult;
import com.fw.basemodules.ad.loader.NativeAdResult;
import com.fw.basemodules.ad.tracking.AdClickTracker;
import com.fw.basemodules.event.StartActivityEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示广告弹窗的Activity
 *
 */
public class ButterflyNoPadding extends AppCompatActivity {

    /**
     * Passes the ad from start to onCreate without putting it in the intent. As a single static
     * slot it holds one ad, so a later start call replaces an ad that has not been shown yet.
     * onDestroy clears it.
     */
    public static NativeAd pendingAd;

    private int viewId;
    private int position;
    protected String adKey;
    private int type;
    /**
     * When true, bindAd puts click tracking behind a cover view. start always passes false.
     */
    private boolean click;
    private boolean sendImpressionLog;
    private boolean eggs;
    /**
     * Drawable resource for the call-to-action background. When the extra is absent, as it is from
     * start, the value is 0, which selects the red rounded drawable.
     */
    private int actionBtnBg;
    private String sourceTag;

    private AdLoader adLoader;
    private ImageView adImage;
    private ImageView adTagBg;
    private ImageView pauseAdIcon;
    private TextView adTitle;
    private TextView adDesc;
    private TextView adOpenLink;
    private TextView adContext;
    private ImageView googleIcon;
    private View adStar;
    View adLayout;
    private View adLayoutCover;
    private View openLayout;
    public LinearLayout adChoicesContainer;
    private ImageView adClose;
    /**
     * Popup width in pixels, set in onCreate and reused by bindAd to scale the cover image.
     */
    private int adWidth;

    /**
     * Same as the seven-argument start with sendImpressionLog set to false.
     */
    public static void start(Context context, NativeAd ad, String adKey, int type, int viewId, int position) {
        start(context, ad, adKey, type, viewId, position, false);
    }

    /**
     * The ad is stored statically before the launch, so onCreate can find it in pendingAd.
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as an application or service
     * context, start the activity.
     */
    public static void start(Context context, NativeAd ad, String adKey, int type, int viewId, int position, boolean sendImpressionLog) {
        pendingAd = ad;
        Intent intent = new Intent(context, ButterflyNoPadding.class);
        intent.putExtra("key", adKey);
        intent.putExtra("type", type);
        intent.putExtra("view_id", viewId);
        intent.putExtra("position", position);
        intent.putExtra("click", false);
        intent.putExtra("send_impression_log", sendImpressionLog);
        intent.putExtra("eggs", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this runs ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Touches outside the popup do not dismiss it. The close button and a tracked ad tap call
        // finish.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.ad_style_popup_no_padding);

        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Uses the shorter screen side so the popup fits in either orientation. For example, a
        // 1080x1920 display with a 24 px margin gives 1080 - 48 = 1032 px.
        params.width = Math.min(display.getWidth(), display.getHeight()) - getResources().getDimensionPixelSize(R.dimen.ad_notification_big_img_window_margin) * 2;
        adWidth = params.width;
        getWindow().setAttributes(params);

        Intent intent = getIntent();
        if (intent != null) {
            adKey = intent.getStringExtra("key");
            type = intent.getIntExtra("type", 0);
            viewId = intent.getIntExtra("view_id", 0);
            position = intent.getIntExtra("position", 0);
            click = intent.getBooleanExtra("click", false);
            sendImpressionLog = intent.getBooleanExtra("send_impression_log", false);
            eggs = intent.getBooleanExtra("eggs", false);
            actionBtnBg = intent.getIntExtra("action_btn_bg", 0);
            // View id 105 labels clicks with the lockScreenDialog source tag. For any other id,
            // sourceTag stays null when it is passed to AdClickTracker.
            if (viewId == 105) {
                sourceTag = "lockScreenDialog";
            }
        }

        adLayout = findViewById(R.id.ad_layout);
        adImage = (ImageView) findViewById(R.id.ad_image);
        adTagBg = (ImageView) findViewById(R.id.ad_tag_bg);
        pauseAdIcon = (ImageView) findViewById(R.id.pause_ad_icon);
        adTitle = (TextView) findViewById(R.id.pause_ad_title);
        adDesc = (TextView) findViewById(R.id.pause_ad_desc);
        adOpenLink = (TextView) findViewById(R.id.ad_open_link);
        adContext = (TextView) findViewById(R.id.ad_context);
        googleIcon = (ImageView) findViewById(R.id.google_icon);
        adStar = findViewById(R.id.ad_star);
        openLayout = findViewById(R.id.open_layout);
        adClose = (ImageView) findViewById(R.id.ad_close);
        adLayoutCover = findViewById(R.id.ad_layout_cover);
        adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);

        // The star stays hidden, and bindAd shows the social-context text in its place.
        adStar.setVisibility(View.GONE);

        // Closing logs the eggs event first when the eggs extra was set, then finishes.
        adClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eggs) {
                    EventLogger eventLogger = ServiceLocator.getInstance(getApplication()).trackers.getEventLogger();
                    if (eventLogger != null) {
                        eventLogger.onEvent("eggs");
                    }
                }
                finish();
            }
        });

        // A pending ad takes precedence over loading by key. In that case adLoader stays null and
        // no listener is added, which onDestroy checks before removing one.
        if (pendingAd != null) {
            bindAd(pendingAd);
            return;
        }

        // Asks for exactly one ad (count 1) from a single source with the intent's key and type.
        // The listener is added under viewId before load so the result reaches bindAd. An empty or
        // missing key leaves the popup without an ad.
        if (!TextUtils.isEmpty(adKey)) {
            AdConfig config = new AdConfig();
            config.viewId = viewId;
            config.groups = new ArrayList<>();
            AdConfig.Group group = new AdConfig.Group();
            group.priority = 1;
            group.type = type;
            group.count = 1;
            AdSource source = new AdSource();
            source.key = adKey;
            source.sourceType = 1;
            group.sources.add(source);
            config.groups.add(group);
            adLoader = AdLoader.getInstance(this);
            adLoader.addListener(viewId, adListener);
            adLoader.load(config);
        }
    }

    /**
     * Fills the views from the ad and arms interaction. It can run more than once: from onCreate
     * and from each onAdLoaded or onAdUpdated. A null ad leaves the views unchanged.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void bindAd(final NativeAd ad) {
        if (ad != null) {
            // Final so the delayed runnables below can use it.
            final int textColor = getResources().getColor(R.color.white);

            NativeAd.Image coverImage = ad.getAdCoverImage();
            if (coverImage != null) {
                Picasso.with(getApplicationContext())
                        .load(coverImage.getUrl())
                        .resize(coverImage.getWidth(), coverImage.getHeight())
                        .into(adImage, null);
                // For a 1200x628 landscape cover and an adWidth of 1032, the height is 1032 * 628
                // / 1200 = 540 after integer division. Multiplying before dividing keeps the
                // precision.
                ViewGroup.LayoutParams params = adImage.getLayoutParams();

                // 竖图按配置的宽高比缩放,横图按原图比例缩放
                int adHeightFit = (float) coverImage.getHeight() / coverImage.getWidth() > 1 ?
                        adWidth * getResources().getInteger(R.integer.ad_size_rate_height) / getResources().getInteger(R.integer.ad_size_rate_width)
                        : adWidth * coverImage.getHeight() / coverImage.getWidth();

                // These values are written into the image's existing LayoutParams object.
                params.width = adWidth;
                params.height = adHeightFit;
            }

            NativeAd.Image iconImage = ad.getAdIcon();
            if (iconImage != null) {
                Picasso.with(getApplicationContext())
                        .load(iconImage.getUrl())
                        .resize(iconImage.getWidth(), iconImage.getHeight())
                        .into(pauseAdIcon, null);
            }

            // The texts are overwritten on every bind.
            adTitle.setText(ad.getAdTitle());
            adDesc.setText(ad.getAdBody());
            adContext.setText(ad.getAdSocialContext());

            adStar.setVisibility(View.GONE);
            adContext.setVisibility(View.VISIBLE);

            AdChoicesView adChoicesView = new AdChoicesView(this, ad, true);
            // The container is emptied first, so binding twice, as onAdUpdated can, leaves one.
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adChoicesView);

            // When true, only the listed child views respond to taps. Otherwise the whole ad
            // layout is registered.
            if (registerWithChildViews) {
                List<View> adClickableViews = new ArrayList<View>();
                adClickableViews.add(adImage);
                adClickableViews.add(pauseAdIcon);
                adClickableViews.add(adTitle);
                adClickableViews.add(adDesc);
                adClickableViews.add(adContext);
                adClickableViews.add(openLayout);
                ad.registerViewForInteraction(adLayout, adClickableViews);
            } else {
                ad.registerViewForInteraction(adLayout);
            }

            // Without the click flag, the call to action is shown and click tracking is bound
            // immediately.
            if (!click) {
                adOpenLink.setText(ad.getAdCallToAction());
                openLayout.setBackgroundResource(actionBtnBg == 0 ? R.drawable.ad_btn_round_corners_bg_red : actionBtnBg);
                adOpenLink.setTextColor(textColor);
                bindClickAction(ad);
            } else {
                // After 800 ms the layout has been measured, so its width and height are available
                // to size the cover. The ad is then unregistered, and the cover is shown with its
                // own click listener. The call-to-action text stays unset until the cover is
                // tapped.
                adLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ad.unregisterView();
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adLayoutCover.getLayoutParams();
                        params.width = adLayout.getWidth();
                        params.height = adLayout.getHeight();
                        adLayoutCover.setVisibility(View.VISIBLE);
                        adLayoutCover.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The first tap on the cover shows the call to action,
                                // re-registers the whole layout, and removes both the cover and
                                // its listener, so this block runs once.
                                adOpenLink.setText(ad.getAdCallToAction());
                                openLayout.setBackgroundResource(actionBtnBg == 0 ? R.drawable.ad_btn_round_corners_bg_red : actionBtnBg);
                                adOpenLink.setTextColor(textColor);
                                ad.registerViewForInteraction(adLayout);
                                adLayoutCover.setVisibility(View.GONE);
                                adLayoutCover.setOnClickListener(null);
                                // The touch listener is attached 200 ms later, after the tap that
                                // removed the cover has finished, so that tap is not tracked.
                                adLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        bindClickAction(ad);
                                    }
                                }, 200);
                            }
                        });
                    }
                }, 800);
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addListener in onCreate and uses the same viewId.
        if (adLoader != null) {
            adLoader.removeListener(viewId, adListener);
        }
        // Unregistering and then clearing the shared slot keeps a later launch that skips start
        // from rebinding this ad.
        if (pendingAd != null) {
            pendingAd.unregisterView();
        }
        pendingAd = null;
        System.gc();
    }

    /**
     * Created along with the instance, so it exists before onCreate registers it. Results that are
     * not a NativeAdResult are ignored, and an update rebinds over the current views.
     */
    private AdLoadListener adListener = new AdLoadListener() {
        @Override
        public void onAdLoaded(AdResult result) {
            if (result != null && result instanceof NativeAdResult) {
                NativeAd ad = (NativeAd) result.getAd();
                bindAd(ad);
            }
        }

        @Override
        public void onAdUpdated(AdResult result) {
            if (result != null && result instanceof NativeAdResult) {
                NativeAd ad = (NativeAd) result.getAd();
                bindAd(ad);
            }
        }

        @Override
        public void onRequest(AdConfig config) {

        }

        @Override
        public void onFinished() {

        }
    };

    /**
     * Chooses the registration mode used in bindAd.
     */
    private boolean registerWithChildViews = false;

    /**
     * Acts only on ACTION_UP: it tracks the click, logs eggs when that extra was set, and
     * finishes. Returning false leaves the touch unconsumed, so the ad's own handling still
     * receives it.
     */
    public final void bindClickAction(final NativeAd ad) {
        ad.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    AdClickTracker.trackClick(ButterflyNoPadding.this, ad, viewId, 1, adKey, sourceTag);
                    if (eggs) {
                        EventLogger eventLogger = ServiceLocator.getInstance(getApplication()).trackers.getEventLogger();
                        if (eventLogger != null) {
                            eventLogger.onEvent("eggs");
                        }
                    }
                    finish();
                }
                return false;
            }
        });
    }

    /**
     * Each startActivity call on this activity is followed, after the launch request, by a
     * StartActivityEvent. The event carries AdClickTracker's static click view id, key and ad,
     * together with this activity and the intent.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        EventBus.getDefault().post(new StartActivityEvent(AdClickTracker.clickViewId, AdClickTracker.clickKey, AdClickTracker.clickAd, this, intent));
    }

}
