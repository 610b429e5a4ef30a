/*
 * Builds and posts cleaning-related notifications under id 119, with the content chosen by the
 * caller's type code. showNotificationOfType fills a custom RemoteViews per type, then shares one
 * path that saves a per-kind time key through CleanUtils, attaches a tap intent and posts. Type 30
 * instead builds a standard notification with a large app icon and returns early. Types 41 and 42
 * depend on pickInstalledApp, which intersects loadAppList (a JSON array from the "deepclearclean"
 * preferences, or a built-in list) with the current background packages. hasInstalledCacheApp
 * answers whether that intersection is non-empty without building anything.
 */
package com.ralrobex.memory.booster.pro.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.ralrobex.memory.booster.pro.R;
import com.ralrobex.memory.booster.pro.animal.HorseJC;
import com.ralrobex.memory.booster.pro.apps.AppHelper;
import com.ralrobex.memory.booster.pro.device.CleanUtils;
import com.ralrobex.memory.booster.pro.device.MemoryUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public final class JunkNotifier {

    /**
     * Returns false and posts nothing when the type is unknown or any needed label, icon or
     * package is missing; returns true after posting and recording show times.
     */
    public static boolean showNotificationOfType(Context context, int type) {
        RemoteViews contentView = null;
        String lastTimeUpdateKey = null;
        // nextInt(1000) + 500 gives 500 to 1499, so the size ranges from 512,000,000 to
        // 1,534,976,000 bytes. The int product stays below Integer.MAX_VALUE before it is widened
        // to long.
        long junkSize = (new Random().nextInt(1000) + 500) * 1024 * 1000;
        // Gives 100 to 499. Both random values are drawn for every type but are only sent with
        // types 11, 12, 21 and 22.
        int uselessCount = new Random().nextInt(400) + 100;
        switch (type) {
            case 11:
            case 12:
                if (type == 11) {
                    contentView = new RemoteViews(context.getPackageName(), R.layout.gm);
                    contentView.setTextViewText(R.id.he, Html.fromHtml(context.getString(R.string.ey,
                            CleanUtils.formatSize(junkSize))));
                    contentView.setTextViewText(R.id.z4, context.getString(R.string.er));
                } else { // type == 12
                    // Type 12 uses layout gn and joins two strings into that view, where type 11
                    // uses two views.
                    contentView = new RemoteViews(context.getPackageName(), R.layout.gn);
                    contentView.setTextViewText(R.id.he,
                            Html.fromHtml(context.getString(R.string.f1,
                                    CleanUtils.formatSize(junkSize)) + " " +
                                    context.getString(R.string.eu)));
                }
                contentView.setImageViewResource(R.id.a04, R.drawable.ow);
                contentView.setTextViewText(R.id.le, context.getString(R.string.el));
                lastTimeUpdateKey = "last_time_of_showing_junk_notification";
                break;
            case 21:
            case 22:
                contentView = new RemoteViews(context.getPackageName(), R.layout.gm);
                if (type == 21) {
                    contentView.setTextViewText(R.id.he,
                            Html.fromHtml(context.getString(R.string.ez, uselessCount)));
                    contentView.setTextViewText(R.id.z4, context.getString(R.string.es));
                } else { // type == 22
                    contentView.setTextViewText(R.id.he, context.getString(R.string.f2));
                    contentView.setTextViewText(R.id.z4,
                            Html.fromHtml(context.getString(R.string.ev, uselessCount)));
                }
                contentView.setImageViewResource(R.id.a04, R.drawable.ox);
                contentView.setTextViewText(R.id.le, context.getString(R.string.el));
                lastTimeUpdateKey = "last_time_of_showing_junk_notification";
                break;
            case 30:
                // Takes the first installed package whose name contains "gallery", otherwise the
                // first containing a fixed second package name; either lookup may find nothing.
                String thumbPackage = findPackageWithName(context, "gallery");
                if (null == thumbPackage) {
                    thumbPackage = findPackageWithName(context, "com.google.android.apps.photos");
                }
                Drawable icon = CleanUtils.getAppIcon(context, thumbPackage);
                // No icon or bitmap means no post and no saved time.
                if (icon == null) {
                    return false;
                }
                Bitmap iconBitmap = CleanUtils.drawableToBitmap(icon);
                if (iconBitmap == null) {
                    return false;
                }
                NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context);
                notiBuilder.setSmallIcon(R.drawable.ok);
                notiBuilder.setContentTitle(context.getString(R.string.i2));
                notiBuilder.setContentText(context.getString(R.string.hy));
                notiBuilder.setLargeIcon(iconBitmap);
                notiBuilder.setAutoCancel(true);
                Intent initAppThumb = new Intent(context, HorseJC.class);
                initAppThumb.putExtra("target", "clean");
                initAppThumb.putExtra("from_notification", 119 + "_" + type);
                notiBuilder.setContentIntent(PendingIntent.getActivity(context, 0, initAppThumb,
                        PendingIntent.FLAG_UPDATE_CURRENT));
                // Same id and delete intent as the shared path, so this post replaces any earlier
                // one from this class.
                notiBuilder.setDeleteIntent(NotificationCanceller.getDeleteIntent(context, 119));
                Notification notificationThumb = notiBuilder.build();
                notificationThumb.flags |= Notification.FLAG_SHOW_LIGHTS;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    notificationThumb.priority = Notification.PRIORITY_MAX;
                }
                // post notification
                NotificationManager mgrThumb = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                mgrThumb.notify(119, notificationThumb);
                // Type 30 records its own time key and returns here, bypassing the custom-view
                // path below.
                CleanUtils.saveCurrentTimeFor(context, "last_time_of_showing_thumbnail_notification");

                NotificationCanceller.saveShowTime(context, 119);
                NotificationCanceller.setShown(context, 119, true);
                return true;

            case 42:
            case 41:
                contentView = null;
                // A null context leaves contentView null, and the call then returns false after
                // the switch.
                if (context != null) {
                    contentView = new RemoteViews(context.getPackageName(), R.layout.gm);
                    // Picks one listed package that is currently in the background; every failed
                    // step after this sets contentView to null.
                    String pkg = pickInstalledApp(context);
                    if (pkg != null) {
                        String label = AppHelper.getAppLabel(context, pkg);
                        if (label != null) {
                            Drawable appIcon = CleanUtils.getAppIcon(context, pkg);
                            if (appIcon != null) {
                                Bitmap appIconBitmap = CleanUtils.drawableToBitmap(appIcon);
                                if (appIconBitmap != null) {
                                    if (type == 41) {
                                        contentView.setTextViewText(R.id.he,
                                                Html.fromHtml(context.getString(R.string.hz,
                                                        label)));
                                        contentView.setTextViewText(R.id.z4,
                                                context.getString(R.string.hv));
                                    } else { // type == 42
                                        // Type 42 swaps the gm view for a gn view and puts both
                                        // strings into that one view.
                                        contentView = new RemoteViews(context.getPackageName(), R.layout.gn);
                                        contentView.setTextViewText(R.id.he,
                                                Html.fromHtml(context.getString(R.string.f3,
                                                        label) + " " +
                                                        context.getString(R.string.ew)));
                                    }
                                    contentView.setImageViewBitmap(R.id.a04, appIconBitmap);
                                    contentView.setTextViewText(R.id.le,
                                            context.getString(R.string.el));
                                } else {
                                    contentView = null;
                                }
                            } else {
                                contentView = null;
                            }
                        } else {
                            contentView = null;
                        }
                    } else {
                        contentView = null;
                    }
                }
                // Set even when the view failed, but it is only saved after the null check, so a
                // failed build records nothing.
                lastTimeUpdateKey = "last_time_of_showing_app_cache_notification";
                break;

            case 51:
            case 52: {
                // Reads a stored percent that defaults to 0. A stored 85 shows 85 for type 51 and
                // 15 (100 - 85) for type 52.
                int percent = context.getSharedPreferences("deepclearclean", Context.MODE_PRIVATE)
                        .getInt("scanned_used_storage_percent", 0);
                contentView = new RemoteViews(context.getPackageName(), R.layout.gm);
                if (type == 51) {
                    contentView.setTextViewText(R.id.he,
                            Html.fromHtml(context.getString(R.string.f0,
                                    percent)));
                    contentView.setTextViewText(R.id.z4,
                            context.getString(R.string.et));
                } else { // TYPE 52
                    contentView.setTextViewText(R.id.he,
                            Html.fromHtml(context.getString(R.string.f4,
                                    (100 - percent))));
                    contentView.setTextViewText(R.id.z4,
                            context.getString(R.string.ex));
                }

                contentView.setImageViewResource(R.id.a04, R.drawable.oy);
                contentView.setTextViewText(R.id.le, context.getString(R.string.el));
                lastTimeUpdateKey = "last_time_of_showing_low_storage_notification";
                break;
            }
        }
        // Unknown types reach this point with a null view and return false.
        if (contentView == null) {
            return false;
        }

        // Each successful branch sets a key, so this saves the time of the kind just shown.
        if (!TextUtils.isEmpty(lastTimeUpdateKey)) {
            CleanUtils.saveCurrentTimeFor(context, lastTimeUpdateKey);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ok);
        builder.setAutoCancel(true);
        Intent initApp = new Intent(context, HorseJC.class);
        initApp.putExtra("target", "clean");
        // The extra is "119_" plus the type, for example "119_21".
        initApp.putExtra("from_notification", 119 + "_" + type);
        // Only the junk and useless-item types pass the random numbers on, matching the values
        // shown in the text.
        if (type == 11 ||
                type == 12 ||
                type == 21 ||
                type == 22) {
            initApp.putExtra("junk_size", junkSize);
            initApp.putExtra("useless_count", uselessCount);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of any matching
        // PendingIntent, so a tap carries this call's values.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, initApp,
                PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setDeleteIntent(NotificationCanceller.getDeleteIntent(context, 119));
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification.priority = Notification.PRIORITY_MAX;
        }
        notification.contentView = contentView;
        // post notification
        NotificationManager mgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 119 replaces any earlier notification posted by this class.
        mgr.notify(119, notification);

        // Saves the show time and sets the shown flag for id 119 in NotificationCanceller, which
        // the delete intent is also built for.
        NotificationCanceller.saveShowTime(context, 119);
        NotificationCanceller.setShown(context, 119, true);
        return true;
    }


    /**
     * Returns the parsed package list, or null when the stored text is empty or fails to parse. A
     * stored "[]" gives an empty list, which callers treat the same as null.
     */
    private static List<String> loadAppList(Context context) {
        // Used only when the preference key is absent; a stored value takes its place completely.
        final String default_list = "[\"com.facebook.orca\"" +
                ",\"com.snapchat.android\"" +
                ",\"com.facebook.katana\"" +
                ",\"com.pandora.android\"" +
                ",\"com.instagram.android\"" +
                ",\"com.whatsapp\"" +
                ",\"com.spotify.music\"" +
                ",\"com.tumblr\"" +
                ",\"com.google.android.youtube\"" +
                ",\"jp.naver.line.android\"" +
                ",\"com.android.chrome\"]";
        List<String> list = new ArrayList<>();
        String json = context.getSharedPreferences("deepclearclean", Context.MODE_PRIVATE).getString(
                "list_of_app_to_check_cache",
                default_list);
        // An exception part-way through drops any entries already parsed, because null is returned
        // instead of a partial list.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray arr = new JSONArray(json);
                for (int i = 0; i < arr.length(); i++) {
                    list.add(arr.getString(i));
                }
                return list;
            } catch (JSONException e) {
            }
        }
        return null;
    }

    /**
     * Filters the list down to packages present in the background set, keeping list order, and
     * returns one at random, or null when none match.
     */
    private static String pickInstalledApp(Context context) {
        String pickedPkg = null;

        List<String> list = loadAppList(context);
        if (list == null || list.size() == 0) {
            return pickedPkg;
        }

        List<String> runningApps = new ArrayList<>();
        HashSet<String> bgPkgs = MemoryUtils.getBackgroundPackages(context,
                false);
        for (int i = 0; i < list.size(); i++) {
            String pkg = list.get(i);
            if (bgPkgs.contains(pkg)) {
                runningApps.add(pkg);
            }
        }
        // With a single match the index is 0, the same result nextInt(1) would give.
        if (runningApps.size() == 0) {
            return pickedPkg;
        } else if (runningApps.size() == 1) {
            pickedPkg = runningApps.get(0);
        } else {
            int idx = new Random().nextInt(runningApps.size());
            pickedPkg = runningApps.get(idx);
        }
        return pickedPkg;
    }

    /**
     * Returns true on the first listed package found in the background set, using the same inputs
     * as pickInstalledApp but without the random pick.
     */
    public static boolean hasInstalledCacheApp(Context context) {
        List<String> list = loadAppList(context);
        if (list == null || list.size() == 0) {
            return false;
        }

        HashSet<String> bgPkgs = MemoryUtils.getBackgroundPackages(context,
                false);

        for (int i = 0; i < list.size(); i++) {
            String pkg = list.get(i);
            if (bgPkgs.contains(pkg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans installed packages in the order PackageManager returns them and returns the first
     * whose name contains namePart, or null.
     */
    private static String findPackageWithName(Context context, String namePart) {
        String packageName = null;
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packages = packageManager
                .getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            // Plain substring match: "gallery" matches it anywhere in a package name, not just at
            // the end.
            if (packageInfo.packageName.contains(namePart)) {
                packageName = packageInfo.packageName;
                break;
            }
        }
        return packageName;
    }
}
