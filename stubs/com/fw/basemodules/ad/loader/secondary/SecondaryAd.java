// Stand-in for the maker's ad module: an ad of the secondary source; the stand-in loads none.
package com.fw.basemodules.ad.loader.secondary;

import com.fw.basemodules.ad.display.model.AdItem;

public class SecondaryAd extends AdItem {
}
