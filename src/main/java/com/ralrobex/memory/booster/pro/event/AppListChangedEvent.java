package com.ralrobex.memory.booster.pro.event;

/**
 * Posted on the event bus when the installed-app list has changed and should be reloaded.
 */
public final class AppListChangedEvent {
}
