package com.ralrobex.memory.booster.pro.event;

/**
 * Posted on the event bus after an installed package was recorded in the apps table.
 */
public final class PackageAddedEvent {
}
