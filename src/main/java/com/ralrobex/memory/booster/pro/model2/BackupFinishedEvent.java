package com.ralrobex.memory.booster.pro.model2;

/**
 * Posted on the event bus when a backup run without a callback has finished.
 */
public final class BackupFinishedEvent {
}
