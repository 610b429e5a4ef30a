// Stand-in for the maker's ad module: the ad loader (the code also calls it AdViewLoader, AdShowChecker, AdDisplay, AdPreloader); answers as AdStandIn says.
package com.fw.basemodules.ad.loader;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.NativeAd;
import com.fw.basemodules.ad.AdStandIn;
import com.fw.basemodules.ad.config.AdConfig;
import com.fw.basemodules.ad.config.AdConfigLoader;
import com.fw.basemodules.ad.display.model.AdItem;
import com.fw.basemodules.ad.loader.listener.AdLoaderListener;
import com.fw.basemodules.ad.loader.primary.PrimaryAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Two uses. The shared loader (getInstance) serves listeners registered per position id: load(id) answers each
 * of them with a NativeAdResult of the plain local ad, or with a failure. A one-placement loader
 * (new AdLoader(context, placement)) loads the plain ad for its placement (load) and places a loaded one into
 * a view of the app (show); any loader of that placement may show it, once.
 */
public class AdLoader {
    private static AdLoader instance;

    private final Context context;
    private final int placement;
    private final SparseArray<List<AdLoadListener>> listeners = new SparseArray<>();
    private final SparseArray<AdResult> results = new SparseArray<>();

    /** The stand-in answers at once; kept for the code that sets it. */
    public long timeoutMillis;
    public AdLoaderListener listener;
    public AdLoadListener loadListener;

    /** What a show tells: AdItem.Callback (the ad shown) or PrimaryAd.OnDismissListener (its closing). */
    public interface ShowListener {
    }

    public AdLoader(Context context, int placement) {
        this.context = context.getApplicationContext();
        this.placement = placement;
    }

    public static synchronized AdLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AdLoader(context, 0);
        }
        return instance;
    }

    public void addListener(int id, AdLoadListener l) {
        List<AdLoadListener> list = listeners.get(id);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(id, list);
        }
        if (!list.contains(l)) {
            list.add(l);
        }
    }

    public void removeListener(int id, AdLoadListener l) {
        List<AdLoadListener> list = listeners.get(id);
        if (list != null) {
            list.remove(l);
        }
    }

    public void load(int id) {
        load(AdConfigLoader.load(context, id, null));
    }

    public void load(final AdConfig config) {
        final int id = config.viewId;
        final AdConfig.AdConfigItem item = config.items != null && !config.items.isEmpty() ? config.items.get(0) : null;
        AdStandIn.post(new Runnable() {
            @Override
            public void run() {
                NativeAd ad = AdStandIn.nativeAd(context);
                AdResult result = ad != null ? new NativeAdResult(ad, id, item) : null;
                results.put(id, result);
                List<AdLoadListener> list = listeners.get(id);
                if (list == null) {
                    return;
                }
                for (AdLoadListener l : new ArrayList<>(list)) {
                    l.onRequest(config);
                    l.onConfigLoaded(config);
                    if (result != null) {
                        l.onAdLoaded(result);
                    } else {
                        l.onLoadFailed();
                        l.onAdFailed();
                    }
                    l.onFinished();
                }
            }
        });
    }

    /** The last result loaded for a position id, or null. */
    public AdResult getAd(int id) {
        return results.get(id);
    }

    public void clear(int id) {
        results.remove(id);
    }

    public void load() {
        if (listener != null) {
            listener.onRequest();
        }
        if (loadListener != null) {
            loadListener.onLoadStart();
        }
        AdStandIn.post(new Runnable() {
            @Override
            public void run() {
                AdItem item = AdStandIn.load(context, placement);
                if (item != null) {
                    if (listener != null) {
                        listener.onAdLoaded(item);
                    }
                    if (loadListener != null) {
                        loadListener.onPrimaryAdLoaded((PrimaryAd) item);
                    }
                } else {
                    if (listener != null) {
                        listener.onError(AdStandIn.NO_FILL, AdStandIn.NO_FILL_MESSAGE, AdStandIn.SOURCE);
                    }
                    if (loadListener != null) {
                        loadListener.onLoadFailed(AdStandIn.NO_FILL, AdStandIn.NO_FILL_MESSAGE, AdStandIn.SOURCE);
                    }
                }
            }
        });
    }

    /**
     * Shows the ad loaded for this placement: registered on the container (or on clickViews) when one is given,
     * else as a full-screen ad that shows nothing. False when none is loaded.
     */
    public boolean show(ViewGroup container, List<View> clickViews, ShowListener showListener) {
        AdItem item = AdStandIn.take(placement);
        if (item == null) {
            return false;
        }
        if (container != null) {
            if (clickViews != null) {
                item.nativeAd.registerViewForInteraction(container, clickViews);
            } else {
                item.nativeAd.registerViewForInteraction(container);
            }
        }
        if (showListener instanceof AdItem.Callback) {
            ((AdItem.Callback) showListener).onResult(item);
        }
        return true;
    }

    public void destroy() {
        listener = null;
        loadListener = null;
    }
}
