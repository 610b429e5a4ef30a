// Stand-in for the maker's ad module: the displayer of an ad shown later; the stand-in shows nothing later.
package com.fw.basemodules.ad.request.display;

public class DelayedAdDisplayer {
}
