// Stand-in for the maker's ad module: the promotion shown on a finish page.
package com.fw.basemodules.ad.promo.item.page;

import com.fw.basemodules.ad.promo.PromoManager;

public class FinishPagePromo extends PromoManager.Promo {
}
