// Stand-in for the maker's ad module: a loaded ad whose show is tracked; the stand-in makes none.
package com.fw.basemodules.ad.display.model;

public class TrackedAdItem extends AdItem {
}
