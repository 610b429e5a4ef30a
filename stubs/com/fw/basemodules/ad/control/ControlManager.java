// Stand-in for the maker's ad module: ad control protocols, which a server would send; none reach this machine.
package com.fw.basemodules.ad.control;

import android.content.Context;

public final class ControlManager {
    private static final ControlManager INSTANCE = new ControlManager();

    /** Base of the protocols a server may send. */
    public abstract static class Protocol {
    }

    public static ControlManager getInstance(Context context) {
        return INSTANCE;
    }

    /** The protocol of this type; null, since no server sends any. */
    public <T extends Protocol> T getProtocol(Class<T> type) {
        return null;
    }

    /** Whether a sent protocol turns its feature on; none is sent, so none does. */
    public boolean isEnabled(Protocol protocol, String scene) {
        return false;
    }
}
