package com.ralrobex.memory.booster.pro.model2;

/**
 * Posted on the event bus when the lock pattern has been set up.
 */
public final class LockSetupEvent {
}
