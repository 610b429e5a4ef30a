package com.ralrobex.memory.booster.pro.event;

/**
 * Posted on the event bus after a removed package was marked as uninstalled in the apps table.
 */
public final class PackageRemovedEvent {
}
