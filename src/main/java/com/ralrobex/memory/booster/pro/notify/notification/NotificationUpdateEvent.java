package com.ralrobex.memory.booster.pro.notify.notification;

/**
 * Posted when the stored notifications have changed.
 */

public final class NotificationUpdateEvent {

}
