/*
 * Listens for posted notifications and, while the quiet feature is on, intercepts clearable
 * notifications from allowed, non-system apps. Each one is handed to NotificationSaveTask on a
 * thread pool, which cancels it in the system and stores it. The static notificationCache, keyed
 * by NotificationHelper.buildKey(package, id), is shared with that task and with the static lookup
 * and removal methods. Ongoing or non-clearable notifications are instead removed from the cache
 * and from the stored records. On connect, the notifications already active are replayed through
 * the same path.
 */
package com.ralrobex.memory.booster.pro.ptoes;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import com.ralrobex.memory.booster.pro.apps.AppHelper;
import com.ralrobex.memory.booster.pro.notify.notification.ItemEntry;
import com.ralrobex.memory.booster.pro.notify.notification.NotificationHelper;
import com.ralrobex.memory.booster.pro.notify.notification.NotificationRecords;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

@SuppressLint("NewApi")
public class NotificationCleanService extends NotificationListenerService {
    /**
     * Created in onCreate as a synchronized map. It is null before that, which the static helpers
     * check for.
     */
    public static Map<String, ItemEntry> notificationCache;

    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    public void onCreate() {
        super.onCreate();
        this.notificationCache = Collections.synchronizedMap(new HashMap());
    }

    public void onListenerConnected() {
        super.onListenerConnected();
        try {
            StatusBarNotification[] sbns = getActiveNotifications();
            for (StatusBarNotification n : sbns) {
                // Replays each active notification as if it had just been posted, so ones present
                // before the listener connected are handled too.
                onNotificationPosted(n);
            }
        } catch (Exception e) {
        }
    }

    public void onNotificationPosted(StatusBarNotification notification) {
        boolean shouldSave = false;
        try {
            if (notification == null) {
                return;
            }
            boolean enable;
            // The quiet setting counts only on API 18+ and only while the listener is enabled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && NotificationHelper.isListenerEnabled(getApplicationContext())) {
                enable = NotificationHelper.isQuietEnabled(getApplicationContext());
            } else {
                enable = false;
            }
            if (enable) {
                Context context = getApplicationContext();
                String pkgName = notification.getPackageName();
                // This app, the "android" package and system apps are left alone.
                if (!TextUtils.equals(pkgName, context.getPackageName()) && !TextUtils.equals("android", pkgName) && !isSystemApp(context, pkgName)) {
                    boolean persistent;
                    if (!notification.isOngoing() && notification.isClearable()) {
                        persistent = false;
                    } else {
                        // ongoing or non-clearable notifications are dropped from the cache and the stored records
                        String notificationKey = NotificationHelper.buildKey(notification.getPackageName(), notification.getId());
                        if (this.notificationCache != null) {
                            ItemEntry oldNotification = this.notificationCache.get(notificationKey);
                            if (oldNotification != null) {
                                this.notificationCache.remove(notificationKey);
                            }
                            notification.getPostTime();
                            if (NotificationRecords.deleteNotification(context, notification.getPackageName(), notification.getId())) {
                                NotificationHelper.notifyUpdate(this);
                            }
                        }
                        persistent = true;
                    }
                    // Only clearable, non-ongoing notifications from apps that AppHelper allows
                    // are saved.
                    if (!persistent && AppHelper.isNotificationAllowed(context, pkgName)) {
                        shouldSave = true;
                    }
                }
                if (shouldSave) {
                    // Saving runs off the callback thread; the task does both the cancel and the
                    // store.
                    Executors.newCachedThreadPool().execute(new NotificationSaveTask(this, notification));
                }
            }
        } catch (Exception e2) {
        }
    }

    public void onNotificationRemoved(StatusBarNotification sbn) {
    }

    /**
     * Returns the entry only when its postTime matches as well, so an older post with the same
     * package and id is not mistaken for this one: cached at 1000 and asked for 2000 gives null.
     */
    public static ItemEntry getCachedNotification(String packageName, int notificationId, long postTime) {
        if (notificationCache == null || notificationCache.isEmpty()) {
            return null;
        }
        String key = NotificationHelper.buildKey(packageName, notificationId);
        ItemEntry item = notificationCache.get(key);
        if (item == null || item.postTime != postTime) {
            return null;
        }
        return item;
    }

    public static void removeCachedNotification(String key) {
        if (notificationCache != null && !notificationCache.isEmpty()) {
            if (!TextUtils.isEmpty(key)) {
                notificationCache.remove(key);
            }
        }
    }

    /**
     * Tests FLAG_SYSTEM. An unknown package counts as not a system app.
     */
    private static boolean isSystemApp(Context cx, String pkg) {
        PackageManager pm = cx.getPackageManager();
        try {
            PackageInfo pkgInfo = pm.getPackageInfo(pkg, 0);
            if ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                return true;
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Title and text come from the extras, read first as a String and, when that is empty, as a
     * SpannableString. When both are empty, the texts scraped from the content view stand in, the
     * first as title and the second as content. Null is returned when the view cannot be read.
     */
    static ItemEntry buildNotificationInfo(StatusBarNotification sbn) {
        ItemEntry itemEntry = new ItemEntry();
        String title = null;
        try {
            title = sbn.getNotification().extras.getString("android.title");
            if (TextUtils.isEmpty(title)) {
                Object titleObj = sbn.getNotification().extras.get("android.title");
                if (titleObj instanceof SpannableString) {
                    title = titleObj.toString();
                }
            }
        } catch (Exception e) {
        }
        String content = null;
        try {
            content = sbn.getNotification().extras.getString("android.text");
            if (TextUtils.isEmpty(content)) {
                Object contentObject = sbn.getNotification().extras.get("android.text");
                if (contentObject instanceof SpannableString) {
                    content = contentObject.toString();
                }
            }
        } catch (Exception e2) {
        }
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            List<String> messages = extractNotificationTexts(sbn.getNotification());
            if (messages == null) {
                return null;
            }
            if (messages.size() > 1) {
                content = messages.get(1);
                if (content == null) {
                    content = String.valueOf(sbn.getNotification().tickerText);
                }
            }
            title = messages.get(0);
        }
        // getKey exists only from API 20 on. Below that the key stays unset, and the save task
        // cancels by package, tag and id instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            itemEntry.key = sbn.getKey();
        }
        itemEntry.id = sbn.getId();
        itemEntry.packageName = sbn.getPackageName();
        itemEntry.postTime = sbn.getPostTime();
        itemEntry.content = content;
        itemEntry.title = title;
        itemEntry.notification = sbn;
        itemEntry.tag = sbn.getTag();
        itemEntry.contentIntent = sbn.getNotification().contentIntent;
        try {
            // Post time formatted as hours and minutes, such as 14:05.
            itemEntry.time = DateFormat.format("HH:mm", new Date(sbn.getPostTime())).toString();
        } catch (Exception e3) {
        }
        return itemEntry;
    }

    // Reads the texts set through setText actions of the content RemoteViews via reflection
    private static List<String> extractNotificationTexts(Notification notification) {
        RemoteViews views = notification.contentView;
        if (views == null) {
            return null;
        }
        List<String> content = new ArrayList();
        try {
            // Each action is written to a parcel and read back from the start. For actions whose
            // leading int is 2, the fields read are an int and a method name, and for setText
            // another int followed by the text.
            Field field = views.getClass().getDeclaredField("mActions");
            field.setAccessible(true);
            List<Parcelable> actions = (List<Parcelable>) field.get(views);
            for (Parcelable p : actions) {
                Parcel parcel = Parcel.obtain();
                p.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                int tag = parcel.readInt();
                if (tag == 2) {
                    parcel.readInt();
                    String methodName = parcel.readString();
                    if (methodName != null) {
                        if (methodName.equals("setText")) {
                            parcel.readInt();
                            String str = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel).toString().trim();
                            // Duplicates are skipped and first-seen order is kept, so index 0
                            // stays the first text set.
                            if (!content.contains(str)) {
                                content.add(str);
                            }
                        }
                    }
                }
                parcel.recycle();
            }
            return content;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
