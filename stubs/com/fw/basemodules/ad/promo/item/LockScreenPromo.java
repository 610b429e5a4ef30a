// Stand-in for the maker's ad module: the promotion of the lock screen.
package com.fw.basemodules.ad.promo.item;

import com.fw.basemodules.ad.promo.PromoManager;

public class LockScreenPromo extends PromoManager.Promo {
}
