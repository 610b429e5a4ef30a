/*
 * Shows an eggs ad inside an options-menu action view when an eggs strategy matching the homepage
 * key is configured. The constructor looks up that strategy, inflates the view and starts loading.
 * Each loaded ad is shown into the container and the menu item is added once. The enabled flag
 * then blocks later ads until the dismiss listener calls resumeAds. optionsMenu must be set by the
 * caller before a load completes for the item to be added.
 */
package com.ralrobex.memory.booster.pro.device;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralrobex.memory.booster.pro.R;
import com.fw.basemodules.ad.loader.AdLoader;
import com.fw.basemodules.ad.loader.AdLoadListener;
import com.fw.basemodules.ad.loader.primary.PrimaryAd;
import com.fw.basemodules.ad.loader.secondary.SecondaryAd;
import com.fw.basemodules.ad.strategy.Strategy;
import com.fw.basemodules.ad.strategy.StrategyKey;
import com.fw.basemodules.ad.strategy.StrategyManager;
import com.fw.basemodules.ad.strategy.impl.EggsStrategy;

import java.util.Iterator;

public final class EggsAdMenu {

    /**
     * Replaced by a new instance on every loadAd call; the callbacks show ads through a separately
     * built loader.
     */
    public AdLoader adLoader;
    public boolean adShown;
    public boolean menuItemAdded;
    /**
     * Gate for loaded ads: cleared after the first successful show and set again by resumeAds, so
     * ads loaded in between are ignored.
     */
    public boolean enabled = true;
    public Menu optionsMenu;
    public Context context;

    /**
     * Null until addEggsMenuItem adds the item; the dismiss listener reads it to hide the item.
     */
    MenuItem eggsMenuItem;

    private View menuView;
    private RelativeLayout adContainer;
    private EggsStrategy eggsAd;

    // 彩蛋广告广告位ID
    private int adPlacementId = 109;

    /**
     * Only a found strategy leads to inflating the view and loading; otherwise menuView and
     * adContainer stay null.
     */
    public EggsAdMenu(Context context) {
        this.context = context;
        if (findEggsAd(this.context)) {
            menuView = View.inflate(this.context, R.layout.eo, null);
            adContainer = (RelativeLayout) menuView.findViewById(R.id.a05);
            loadAd();
        }
    }

    /**
     * Takes the first EggsStrategy matching the homepage-eggs key and caches it in eggsAd, which
     * becomes null if none matches; a null context returns false without touching eggsAd.
     */
    public final boolean findEggsAd(Context context) {
        Strategy eggsBaseAd = null;
        if (context != null) {
            StrategyManager strategyManager = StrategyManager.getInstance(context);
            Iterator<Strategy> it = strategyManager.strategies.iterator();
            while (true) {
                if (it.hasNext()) {
                    Strategy strategy = it.next();
                    if ((strategy instanceof EggsStrategy) &&
                            strategyManager.matches(strategy, new StrategyKey("com.fw.basemodules.ad.strategy.HOMEPAGE_EGGS"))) {
                        eggsBaseAd = strategy;
                        break;
                    }
                } else {
                    break;
                }
            }
            eggsAd = (EggsStrategy) eggsBaseAd;
            return eggsAd != null;
        }
        return false;
    }

    /**
     * Needs a non-null optionsMenu. The first call adds item id 1, pinned to the action bar,
     * holding menuView and visible only if the strategy lookup still succeeds; later calls just
     * re-show it.
     */
    public final void addEggsMenuItem() {
        if (eggsMenuItem == null) {
            eggsMenuItem = optionsMenu.add(Menu.NONE, 1, 1, R.string.ck);
            if (eggsMenuItem != null) {
                eggsMenuItem.setVisible(findEggsAd(context));
                eggsMenuItem.setActionView(menuView);
                eggsMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menuItemAdded = true;
            }
        } else {
            eggsMenuItem.setVisible(true);
        }
    }

    /**
     * Called from the dismiss listener: reopens the gate and requests a fresh ad.
     */
    public final void resumeAds() {
        enabled = true;
        loadAd();
    }

    private void loadAd() {
        adLoader = new AdLoader(context,
                adPlacementId);
        adLoader.timeoutMillis = 15000L;
        adLoader.loadListener = new AdLoadListener() {
            @Override
            public final void onLoadStart() {

            }

            @Override
            public final void onLoadFailed(int i, String str, String str2) {

            }

            @Override
            public final void onPrimaryAdLoaded(PrimaryAd baseAd) {
                if (!enabled) {
                    return;
                }
                // The ad is displayed before the menuItemAdded check, so once the item exists
                // later ads are still shown, but the bookkeeping and follow-up load below are
                // skipped.
                boolean shown = new AdLoader(context,
                        adPlacementId).show(adContainer,
                        null,
                        new EggsAdDismissListener(EggsAdMenu.this));
                if (menuItemAdded || !shown) {
                    return;
                }
                // Closing the gate means the ad preloaded below is ignored until resumeAds reopens
                // it.
                adShown = true;
                enabled = false;
                if (optionsMenu != null) {
                    addEggsMenuItem();
                }
                loadAd();
            }

            @Override
            public final void onSecondaryAdLoaded(SecondaryAd baseAd) {
                if (!enabled) {
                    return;
                }
                boolean shown = new AdLoader(context,
                        adPlacementId).show(adContainer,
                        null,
                        new EggsAdDismissListener(EggsAdMenu.this));
                if (menuItemAdded || !shown) {
                    return;
                }
                adShown = true;
                enabled = false;
                if (optionsMenu != null) {
                    addEggsMenuItem();
                }
                loadAd();
            }

            @Override
            public final void onAdClicked() {

            }

            @Override
            public final void onAdClosed() {

            }
        };
        adLoader.load();
    }
}
