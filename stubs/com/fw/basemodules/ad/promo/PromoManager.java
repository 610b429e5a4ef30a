// Stand-in for the maker's ad module: its promotions of the app's own pages; like ads, offered only
// while AdStandIn.fill is set, then each once per run.
package com.fw.basemodules.ad.promo;

import android.content.Context;

import com.fw.basemodules.ad.AdStandIn;

import com.fw.basemodules.ad.promo.item.LockScreenPromo;
import com.fw.basemodules.ad.promo.item.page.FinishPagePromo;

import java.util.Arrays;
import java.util.List;

public final class PromoManager {
    private static final PromoManager INSTANCE = new PromoManager();

    private final List<Promo> promos = Arrays.asList(new LockScreenPromo(), new FinishPagePromo());

    public abstract static class Promo {
        boolean shown;

        public void markShown() {
            shown = true;
        }
    }

    public static PromoManager getInstance(Context context) {
        return INSTANCE;
    }

    public <T extends Promo> T find(Class<T> type) {
        for (Promo promo : promos) {
            if (type.isInstance(promo)) {
                return type.cast(promo);
            }
        }
        return null;
    }

    public boolean shouldShow(Promo promo, String scene) {
        return AdStandIn.fill && !promo.shown;
    }
}
