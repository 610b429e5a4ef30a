/*
 * Reacts to a dismissed primary ad by hiding the menu's eggs item, if one was added, and
 * re-enabling the menu's ad loading.
 */
package com.ralrobex.memory.booster.pro.device;

import com.fw.basemodules.ad.loader.primary.PrimaryAd;

final class EggsAdDismissListener implements PrimaryAd.OnDismissListener {

    final EggsAdMenu menu;

    EggsAdDismissListener(EggsAdMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void onDismiss(PrimaryAd baseAd) {
        if (menu.eggsMenuItem != null) {
            menu.eggsMenuItem.setVisible(false);
        }
        menu.resumeAds();
    }
}
