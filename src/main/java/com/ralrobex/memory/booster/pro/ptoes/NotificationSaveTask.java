/*
 * Handles one intercepted notification off the listener thread. It builds an ItemEntry, cancels
 * the notification in the system, caches it, writes it to the notification provider and then asks
 * for a refresh.
 */
package com.ralrobex.memory.booster.pro.ptoes;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import com.ralrobex.memory.booster.pro.model.NotificationProvider;
import com.ralrobex.memory.booster.pro.notify.notification.ItemEntry;
import com.ralrobex.memory.booster.pro.notify.notification.NotificationHelper;

final class NotificationSaveTask implements Runnable {

    final NotificationCleanService service;
    final StatusBarNotification notification;

    NotificationSaveTask(NotificationCleanService service, StatusBarNotification notification) {
        this.service = service;
        this.notification = notification;
    }

    @Override
    public void run() {
        try {
            ItemEntry item = NotificationCleanService.buildNotificationInfo(notification);
            // Without an entry nothing is cancelled, so the notification stays in the system.
            if (item == null) {
                service.getApplication();
                notification.getPackageName();
                notification.getId();
                return;
            }
            // Below API 21 it cancels by package, tag and id; from API 21 on, by key.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                service.cancelNotification(item.packageName, item.tag, item.id);
            } else {
                service.cancelNotification(item.key);
            }
            String pkg = item.packageName;
            int notificationId = item.id;
            String key = NotificationHelper.buildKey(pkg, notificationId);
            // put returns the previous value, so a repost with the same package and id updates its
            // row instead of inserting a second one.
            boolean alreadyCached = NotificationCleanService.notificationCache.put(key, item) != null;
            Context context = service;
            ContentResolver resolver;
            try {
                if (!alreadyCached) {
                    ContentValues cv = new ContentValues();
                    cv.put("key", item.key);
                    cv.put("pkg", item.packageName);
                    cv.put("tag", item.tag);
                    cv.put("nid", Integer.valueOf(item.id));
                    cv.put("title", item.title);
                    cv.put("des", item.content);
                    cv.put("time", Long.valueOf(item.postTime));
                    resolver = context.getContentResolver();
                    resolver.insert(NotificationProvider.CONTENT_URI, cv);
                } else {
                    String whereStr = "(pkg = '" + pkg + "') AND (nid = " + notificationId + ")";
                    ContentValues cv2 = new ContentValues();
                    cv2.put("key", item.key);
                    cv2.put("tag", item.tag);
                    cv2.put("title", item.title);
                    cv2.put("des", item.content);
                    cv2.put("time", Long.valueOf(item.postTime));
                    resolver = context.getContentResolver();
                    resolver.update(NotificationProvider.CONTENT_URI, cv2, whereStr, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The refresh is requested even when the provider write failed.
            NotificationHelper.notifyUpdate(service);
        } catch (Exception e3) {
        }
    }
}
