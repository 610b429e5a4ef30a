// Replaces the maker's com.fw.si.SiManager: the si feature's on/off switch, kept in SiSettings under "se_sh".
package com.fw.si;

import com.fw.si.settings.SiSettings;

public final class SiManager {
    private static SiManager instance;

    public static synchronized SiManager getInstance() {
        if (instance == null) {
            instance = new SiManager();
        }
        return instance;
    }

    public static boolean isEnabled() {
        return SiSettings.getInstance().prefs.getBoolean("se_sh", false);
    }

    public void enable() {
        SiSettings.getInstance().prefs.edit().putBoolean("se_sh", true).apply();
    }

    public void disable() {
        SiSettings.getInstance().prefs.edit().putBoolean("se_sh", false).apply();
    }
}
