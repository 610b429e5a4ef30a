// Replaces the maker's com.fw.basemodules.utils.Callbacks: holder of the empty Callback type.
package com.fw.basemodules.utils;

public final class Callbacks {
    public interface Callback {
    }
}
