package com.ralrobex.memory.booster.pro.notify.notification;

import android.app.PendingIntent;
import android.service.notification.StatusBarNotification;

/**
 * One notification taken from another app: as captured by the cleaning service, or as read back
 * from the saved records.
 */
public class ItemEntry {
    public String key;
    public String packageName;
    /** The notification's id in its app. */
    public int id;
    /**
     * Together with id and package, the tag identifies the notification within its app.
     */
    public String tag;
    public String title;
    public String content;
    public long postTime;
    /** The post time as "HH:mm". */
    public String time;
    public PendingIntent contentIntent;
    public StatusBarNotification notification;
}
