/*
 * Stand-in for AlpSettings of haibison's android-lockpattern (haibison.android.lockpattern), which
 * Maven Central does not serve. Only what the app reads: the display and security settings the
 * library keeps in its own shared preferences, with the library's defaults where none is stored,
 * and the stored pattern's writer.
 */
package haibison.android.lockpattern.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class AlpSettings {

    private static final String PREFS_NAME = "haibison.android.lockpattern.settings";

    private AlpSettings() {
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static final class Display {

        private Display() {
        }

        public static boolean isStealthMode(Context context) {
            return prefs(context).getBoolean("display.stealth_mode", false);
        }

        public static int getMinWiredDots(Context context) {
            return prefs(context).getInt("display.min_wired_dots", 4);
        }

        public static int getMaxRetries(Context context) {
            return prefs(context).getInt("display.max_retries", 5);
        }

        public static int getCaptchaWiredDots(Context context) {
            return prefs(context).getInt("display.captcha_wired_dots", 4);
        }
    }

    public static final class Security {

        private Security() {
        }

        public static boolean isAutoSavePattern(Context context) {
            return prefs(context).getBoolean("security.auto_save_pattern", false);
        }

        /** The stored pattern (as LockPatternUtils.patternToSha1 gives it), or null when none is set. */
        public static char[] getPattern(Context context) {
            String pattern = prefs(context).getString("security.pattern", null);
            return pattern == null ? null : pattern.toCharArray();
        }

        /** Stores the pattern; null removes it. */
        public static void setPattern(Context context, char[] pattern) {
            prefs(context).edit().putString("security.pattern",
                    pattern == null ? null : new String(pattern)).apply();
        }

        /** The class name of the Encrypter to use, or null when patterns are compared as stored. */
        public static char[] getEncrypterClass(Context context) {
            String name = prefs(context).getString("security.encrypter_class", null);
            return name == null ? null : name.toCharArray();
        }
    }
}
