// Stand-in for the maker's ad module: native ad data (the code also calls it AdData); the stand-in sends none.
package com.fw.basemodules.ad.loader.data;

public class NativeAdData {
}
