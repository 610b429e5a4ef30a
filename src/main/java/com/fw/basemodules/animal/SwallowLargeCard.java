/*
 * Shows one native ad as a full-screen large card. The window is sized to the display, and the
 * cover image to the width less two margins at a 258:125 ratio. If the static pendingAd was set
 * before launch it is bound directly. Otherwise a key from the intent drives a one-ad AdConfig
 * load, and the listener hands the NativeAdResult to bindAd. An ACTION_UP on the registered layout
 * tracks the click, logs eggs when asked and finishes, while a tap on the footer just finishes.
 * onDestroy detaches the listener and unregisters and clears pendingAd.
 */
package com.fw.basemodules.animal;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.facebook.ads.NativeAd;
import com.fw.basemodules.R;
import com.fw.basemodules.ServiceLocator;
import com.fw.basemodules.listener.EventLogger;
import com.fw.basemodules.ad.config.AdConfig;
import com.fw.basemodules.ad.config.AdSource;
import com.fw.basemodules.ad.loader.AdLoader;
import com.fw.basemodules.ad.loader.NativeAdResult;
import com.fw.basemodules.ad.tracking.AdClickTracker;
import com.fw.basemodules.event.StartActivityEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 展示大卡片的Activity
 *
 */
public class SwallowLargeCard extends AppCompatActivity {

    /**
     * Static slot read in onCreate. It holds one ad at a time and onDestroy clears it.
     */
    public static NativeAd pendingAd;

    protected String adKey;
    int viewId;
    private int position;
    private int adType;
    private boolean click;
    /**
     * True between onStop and the next onResume.
     */
    private boolean stopped;
    private boolean sendImpressionLog;
    boolean eggs;
    String sourceTag;

    private AdLoader adLoader;
    private ImageView adImage;
    private TextView adTitle;
    private TextView adDesc;
    private TextView adOpenLink;
    private View adLayout;
    private View headerLayout;
    private View footerLayout;
    private View openLayout;
    private int width;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ad_style_dialog_large_card);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window takes the display's full width and height, and the width is kept for sizing
        // the image below.
        params.width = display.getWidth();
        params.height = display.getHeight();
        width = params.width;
        getWindow().setAttributes(params);
        Intent intent = getIntent();
        if (intent != null) {
            adKey = intent.getStringExtra("key");
            adType = intent.getIntExtra("type", 0);
            viewId = intent.getIntExtra("view_id", 0);
            position = intent.getIntExtra("position", 0);
            click = intent.getBooleanExtra("click", false);
            sendImpressionLog = intent.getBooleanExtra("send_impression_log", false);
            eggs = intent.getBooleanExtra("eggs", false);
            // View id 105 sets the lockScreenDialog source tag. For any other id, trackClick
            // receives null.
            if (viewId == 105) {
                sourceTag = "lockScreenDialog";
            }
        }
        adLayout = findViewById(R.id.ad_layout);
        headerLayout = findViewById(R.id.header_layout);
        footerLayout = findViewById(R.id.footer_layout);
        openLayout = findViewById(R.id.open_layout);
        adImage = (ImageView) findViewById(R.id.ad_image);
        adTitle = (TextView) findViewById(R.id.ad_title);
        adDesc = (TextView) findViewById(R.id.ad_content);
        adOpenLink = (TextView) findViewById(R.id.ad_open_link);


        // For example, with a 1080 px display and a margin that resolves to 156 px, the image is
        // 1080 - 312 = 768 px wide and 125 * 768 / 258 = 372 px high after integer division.
        int imageWidth = width - getResources().getDimensionPixelSize(R.dimen.margin_52) * 2;
        ViewGroup.LayoutParams imageParams = adImage.getLayoutParams();
        imageParams.width = imageWidth;
        imageParams.height = 125 * imageWidth / 258;

        // Tapping the footer closes the card without tracking a click.
        findViewById(R.id.footer_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // A pending ad takes precedence. adLoader then stays null, which onDestroy checks before
        // removing the listener.
        if (pendingAd != null) {
            bindAd(pendingAd);
            return;
        }

        // Requests one ad from a single source with the intent's key and type. The listener is
        // added under viewId before load so the result is delivered. Without a key the card stays
        // empty.
        if (!TextUtils.isEmpty(adKey)) {
            AdConfig config = new AdConfig();
            config.viewId = viewId;
            config.groups = new ArrayList<>();
            AdConfig.Group group = new AdConfig.Group();
            group.priority = 1;
            group.type = adType;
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
     * Can run several times, from onCreate and from each loaded or updated result. Each run
     * replaces the texts and sets a new touch listener on the ad, and a null ad is ignored.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void bindAd(final NativeAd ad) {
        if (ad != null) {
            NativeAd.Image coverImage = ad.getAdCoverImage();
            if (coverImage != null) {
                Picasso.with(getApplicationContext())
                        .load(coverImage.getUrl())
                        .resize(coverImage.getWidth(), coverImage.getHeight())
                        .into(adImage, null);
            }

            adTitle.setText(ad.getAdTitle());
            adDesc.setText(ad.getAdBody());

            // The whole layout is registered, so any part of it responds to taps.
            ad.registerViewForInteraction(adLayout);
            int textColor = getResources().getColor(R.color.white);

            adOpenLink.setText(ad.getAdCallToAction());
            adOpenLink.setTextColor(textColor);

            // Returning false leaves the touch unconsumed, so the ad's own handling still runs.
            // Tracking happens only on ACTION_UP, after which eggs is logged if set and the
            // activity finishes.
            ad.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        AdClickTracker.trackClick(SwallowLargeCard.this, ad, viewId, 1, adKey, sourceTag);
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
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (stopped) {
            stopped = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    protected void onDestroy() {
        // Listener removal uses the same viewId as in onCreate. Clearing pendingAd keeps a later
        // launch from rebinding this ad.
        super.onDestroy();
        if (adLoader != null) {
            adLoader.removeListener(viewId, adListener);
        }
        if (pendingAd != null) {
            pendingAd.unregisterView();
        }
        pendingAd = null;
        System.gc();
    }

    /**
     * Results that are not native are ignored, and onAdUpdated rebinds the same views.
     */
    private com.fw.basemodules.ad.loader.AdLoadListener adListener = new com.fw.basemodules.ad.loader.AdLoadListener() {
        @Override
        public void onAdLoaded(com.fw.basemodules.ad.loader.AdResult result) {
            if (result != null && result instanceof NativeAdResult) {
                NativeAd ad = (NativeAd) result.getAd();
                bindAd(ad);
            }
        }

        @Override
        public void onAdUpdated(com.fw.basemodules.ad.loader.AdResult result) {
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
     * Each startActivity call here is followed, after the launch request, by a StartActivityEvent
     * that carries AdClickTracker's static click view id, key and ad along with this activity and
     * the intent.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        EventBus.getDefault().post(new StartActivityEvent(AdClickTracker.clickViewId, AdClickTracker.clickKey, AdClickTracker.clickAd, this, intent));
    }

}
