// Replaces the maker's com.fw.si.settings.SiSettings: the si module's preference file, opened on the running application.
package com.fw.si.settings;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

public final class SiSettings {
    private static SiSettings instance;
    public final SharedPreferences prefs;

    private SiSettings(Context context) {
        prefs = context.getSharedPreferences("fw_si_settings", Context.MODE_PRIVATE);
    }

    public static synchronized SiSettings getInstance() {
        if (instance == null) {
            instance = new SiSettings(ActivityThread.currentApplication());
        }
        return instance;
    }
}
