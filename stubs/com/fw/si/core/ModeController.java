// Stand-in for the maker's com.fw.si.core.ModeController: tracks whether the si mode is running; starts no engine.
package com.fw.si.core;

import android.content.Context;

public final class ModeController {
    private static ModeController instance;
    public boolean started;

    public static synchronized ModeController getInstance(Context context) {
        if (instance == null) {
            instance = new ModeController();
        }
        return instance;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }
}
