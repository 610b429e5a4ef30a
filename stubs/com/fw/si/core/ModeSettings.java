// Replaces the maker's com.fw.si.core.ModeSettings: the chosen si mode (0 or 1), kept in SiSettings.
package com.fw.si.core;

import com.fw.si.settings.SiSettings;

public final class ModeSettings {
    private static ModeSettings instance;

    public static synchronized ModeSettings getInstance() {
        if (instance == null) {
            instance = new ModeSettings();
        }
        return instance;
    }

    public int getMode() {
        return SiSettings.getInstance().prefs.getInt("mode", 0);
    }

    public void setMode(int mode) {
        SiSettings.getInstance().prefs.edit().putInt("mode", mode).apply();
    }
}
