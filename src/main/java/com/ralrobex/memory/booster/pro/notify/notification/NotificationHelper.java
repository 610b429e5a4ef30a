/*
 * Static helpers for the notification cleaner. They manage the quiet switch and the whitelist kept
 * in the "deepclearclean" preferences, and check whether this app is an enabled notification
 * listener. dismissNotification can open the clicked notification's target, then drops the entry
 * from NotificationCleanService's cache and the provider, and rebuilds the aggregate notification.
 * buildKey forms the "package_id" cache key. notifyUpdate announces changes both by a
 * package-scoped broadcast and by an EventBus NotificationUpdateEvent.
 */
package com.ralrobex.memory.booster.pro.notify.notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.ralrobex.memory.booster.pro.model.NotificationProvider;
import com.ralrobex.memory.booster.pro.ptoes.NotificationCleanService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

import de.greenrobot.event.EventBus;

public final class NotificationHelper {

    public static boolean isQuietEnabled(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "deepclearclean", 0);
        // Defaults to true when the switch has never been saved.
        return sharedPreferences.getBoolean("quiet_notifications_switch", true);
    }

    public static void setQuietEnabled(Context context, boolean enabled) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "deepclearclean", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("quiet_notifications_switch", enabled);
        // apply writes in the background; a read right after in the same process still sees the
        // new value.
        editor.apply();
    }

    /**
     * Is Enable Listener
     */
    public static boolean isListenerEnabled(Context context) {
        boolean isEnabled = false;
        String pkgName = context.getPackageName();
        // The secure setting holds flattened component names joined by ':'. Any component whose
        // package equals this app's counts, e.g. "other/.A:thisapp/.S" gives true. An empty or
        // missing value gives false.
        final String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (String name : names) {
                // Entries that cannot be parsed come back null and are skipped.
                final ComponentName cn = ComponentName.unflattenFromString(name);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        isEnabled = true;
                        break;
                    }
                }
            }
        }
        return isEnabled;
    }

    /**
     * Dismiss notification cached in service and saved in dataBase.
     *
     * @param key       package name of the app that posted the notification
     * @param id        notification id
     * @param time      notification post time
     * @param isClicked true, clicked by user, otherwise dismissed.
     */
    public static void dismissNotification(final Context context, String key, int id,
                                           int tag, long time, boolean isClicked) {
        // The cached entry is looked up by key, tag and post time and may be null, in which case a
        // click goes straight to launching the app.
        ItemEntry entry = NotificationCleanService.getCachedNotification(key, tag, time);
        // The do/while(false) block lets break skip the launcher step once the original
        // contentIntent has been sent.
        do {
            if (isClicked) {
                ComponentName componentName = null;
                if (entry != null) {
                    try {
                        // Sending the stored PendingIntent repeats the posting app's own tap
                        // action; any exception falls through to opening the app's launcher
                        // activity.
                        entry.contentIntent.send();
                        break;
                    } catch (Exception e) {
                    }
                }

                try {
                    PackageManager packageManager = context.getPackageManager();
                    Intent launcherQuery = new Intent(Intent.ACTION_MAIN, null);
                    launcherQuery.addCategory(Intent.CATEGORY_LAUNCHER);
                    List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(launcherQuery, 0);

                    String className = null;
                    // If the package has several launcher activities, the last one found is used.
                    for (int i = 0; i < resolveInfos.size(); i++) {
                        ResolveInfo resolveInfo = resolveInfos.get(i);
                        String pkgName = resolveInfo.activityInfo.packageName;
                        if (pkgName.equals(key)) {
                            className = resolveInfo.activityInfo.name;
                        }
                    }
                    componentName = new ComponentName(key, className);
                    final Intent launchIntent = new Intent();
                    launchIntent.setComponent(componentName);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launchIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } while (false);

        // The cache is keyed by package and id, e.g. "pkg_7".
        String itemKey = buildKey(key, id);
        NotificationCleanService.removeCachedNotification(itemKey);

        try {
            final String whereClause = "nid = ? AND pkg = ?";
            // Both id and package are bound as arguments, so only that app's row with that id is
            // deleted.
            context.getContentResolver().delete(NotificationProvider.CONTENT_URI, whereClause, new String[]{String.valueOf(id), key});
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The summary is rebuilt from the remaining rows and cancels itself when none are left.
        AggregateNotifier.showAggregate(context);
    }

    /**
     * Returns the notification white list, or null if it could not be read.
     */
    public static Set<String> getWhiteList(Context context) {
        // Returns null when context is null, the stored string is empty, or parsing fails, so
        // callers must handle null as well as an empty set.
        Set<String> whiteList = null;
        if (context != null) {
            Set<String> parsed = new HashSet<>();
            SharedPreferences sp = context.getSharedPreferences("deepclearclean", Context.MODE_PRIVATE);
            // Without a saved list, a built-in JSON array of package names is used.
            String json = sp.getString("KEY_NOTIFICATION_WHITE_LIST",
                    "[\"codematics.universal.tv.remote.control\",\"com.amazon.kindle\",\"com.amazon.mp3\",\"com.android.chrome\",\"com.aol.mobile.aolapp\",\"com.apalon.myclockfree\",\"com.apple.android.music\",\"com.cnn.mobile.android.phone\",\"com.espn.score_center\",\"com.facebook.katana\",\"com.facebook.moments\",\"com.facebook.orca\",\"com.foxnews.android\",\"com.gau.go.launcherex.gowidget.weatherwidget\",\"com.google.android.apps.fireball\",\"com.google.android.apps.genie.geniewidget\",\"com.google.android.apps.messaging\",\"com.google.android.apps.photos\",\"com.google.android.apps.tachyon\",\"com.google.android.apps.youtube.music\",\"com.google.android.talk\",\"com.handmark.sportcaster\",\"com.hitwe.android\",\"com.imo.android.imoim\",\"com.instagram.android\",\"com.instagram.layout\",\"com.jb.gosms\",\"com.linkedin.android\",\"com.mobilesrepublic.appy\",\"com.oovoo\",\"com.pandora.android\",\"com.particlenews.newsbreak\",\"com.paypal.android.p2pmobile\",\"com.pinger.textfree\",\"com.podcast.podcasts\",\"com.reddit.frontpage\",\"com.scee.psxandroid\",\"com.sgiggle.production\",\"com.skype.raider\",\"com.snapchat.android\",\"com.spotify.music\",\"com.squareup.cash\",\"com.ss.android.article.master\",\"com.tencent.minihd.qq\",\"com.tencent.mm\",\"com.tencent.mobileqq\",\"com.tencent.mobileqqi\",\"com.tencent.qqlite\",\"com.truecaller\",\"com.twitter.android\",\"com.ubercab\",\"com.viber.voip\",\"com.weather.Weather\",\"com.whatsapp\",\"com.yahoo.mobile.client.android.mail\",\"com.zumobi.msnbc\",\"jp.naver.line.android\",\"kik.android\",\"org.telegram.messenger\",\"ru.mail\", \"com.microsoft.office.outlook\",\"com.contextlogic.wish\",\"com.ebay.mobile\",\"com.badoo.mobile\",\"com.pinterest\",\"de.web.mobile.android.mail\",\"com.pof.android\",\"com.walmart.android\",\"net.lovoo.android\",\"com.orange.mail.fr\",\"com.offerup\",\"co.happybits.marcopolo\",\"com.taggedapp\"]");
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONArray jsonArray = new JSONArray(json);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        parsed.add(jsonArray.getString(i));
                    }
                    // Assigned only after every element is read, so a parse error yields null
                    // rather than a partial set.
                    whiteList = parsed;
                } catch (JSONException je) {
                }
            }
        }
        return whiteList;
    }

    /**
     * For example, ("pkg", 7) gives "pkg_7".
     */
    public static String buildKey(String key, int id) {
        StringBuilder itemKey = new StringBuilder();
        itemKey.append(key);
        itemKey.append('_');
        itemKey.append(id);
        return itemKey.toString();
    }

    /**
     * notify update information.
     */
    public static void notifyUpdate(final Context context) {
        if (context != null) {
            // setPackage keeps the broadcast within this app's own receivers.
            final Intent intent = new Intent("com.ralrobex.memory.booster.pro.action.UPDATE_AGGRATE_NOTIFICATION");
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
            EventBus.getDefault().post(new NotificationUpdateEvent());
        }
    }
}
