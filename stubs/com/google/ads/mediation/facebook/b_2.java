// Stand-in for the Facebook mediation adapter's helper (obfuscated b_2): ad click reports and links, which reach no one here.
package com.google.ads.mediation.facebook;

import android.content.Context;

import java.util.ArrayList;

public final class b_2 {
    private b_2() {
    }

    /** Reports a click on an ad notification: the stand-in reports to no one. */
    public static void a(Context context, String adKey, int notificationId, String packageName, int style,
            ArrayList<String> shareList, ArrayList<String> clickList) {
    }

    /** Opens an ad's link in the named app: the stand-in's ads have no link to open. */
    public static void a(Context context, String packageName, String uri) {
    }

    /** Plays an ad's video: the stand-in's ads have no video. */
    public static void a(Context context, String url) {
    }
}
