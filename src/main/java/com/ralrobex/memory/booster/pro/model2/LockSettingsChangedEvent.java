package com.ralrobex.memory.booster.pro.model2;

/**
 * Posted on the event bus when the locked apps or the lock settings have changed; the lock
 * service reloads them.
 */
public final class LockSettingsChangedEvent {
}
