// Stand-in for the ad SDK and the maker's ad module: the one switch that decides how every ad load answers.
package com.fw.basemodules.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.fw.basemodules.ad.display.model.AdItem;
import com.fw.basemodules.ad.loader.primary.PrimaryAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * No ad service is rebuilt. Every loader (AdLoader, AdRequest, InterstitialAd, AdView) answers through the
 * callbacks the code registers, later on the main looper:
 * - fill == false (the default, "no ad"): with an error, code NO_FILL, as an app that gets no ad.
 * - fill == true ("plain ad"): with one plain local ad: the texts below and small images written to the
 *   cache dir, given by file: URI. Tests set AdStandIn.fill.
 * Ad configs (AdConfigLoader) are made locally and exist in both cases; clicks and impressions reach no one.
 */
public final class AdStandIn {
    public static volatile boolean fill = false;

    public static final int NO_FILL = 1001;
    public static final String NO_FILL_MESSAGE = "No fill";
    public static final String SOURCE = "local";
    public static final String TITLE = "Local ad";
    public static final String BODY = "A plain ad made on this device.";
    public static final String SOCIAL_CONTEXT = "Stand-in";
    public static final String CALL_TO_ACTION = "Open";

    /** Ads loaded for a placement, waiting for a show. */
    private static final Map<Integer, AdItem> loaded = new HashMap<>();

    private AdStandIn() {
    }

    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** Answers the load of a Facebook ad through its listener, as set when the answer comes. */
    public static void answer(final Ad ad, final Supplier<? extends AdListener> listener) {
        final boolean served = fill;
        post(new Runnable() {
            @Override
            public void run() {
                AdListener l = listener.get();
                if (l == null) {
                    return;
                }
                if (served) {
                    l.onAdLoaded(ad);
                } else {
                    l.onError(ad, new AdError(NO_FILL, NO_FILL_MESSAGE));
                }
            }
        });
    }

    /** The plain local ad, or null when the switch says no ad. */
    public static NativeAd nativeAd(Context context) {
        if (!fill) {
            return null;
        }
        return new NativeAd(TITLE, BODY, SOCIAL_CONTEXT, CALL_TO_ACTION,
                image(context, "stand_in_ad_icon.png", 64, 64, 0xFF2E7D32),
                image(context, "stand_in_ad_cover.png", 240, 126, 0xFF1565C0));
    }

    /** Loads the plain ad for a placement, kept until take(); null when the switch says no ad. */
    public static synchronized AdItem load(Context context, int placement) {
        NativeAd ad = nativeAd(context);
        if (ad == null) {
            return null;
        }
        AdItem item = new PrimaryAd(ad);
        loaded.put(placement, item);
        return item;
    }

    public static synchronized AdItem take(int placement) {
        return loaded.remove(placement);
    }

    private static NativeAd.Image image(Context context, String name, int width, int height, int color) {
        File file = new File(context.getCacheDir(), name);
        if (!file.exists()) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                file.delete();
            }
        }
        return new NativeAd.Image(Uri.fromFile(file).toString(), width, height);
    }
}
