package com.ralrobex.memory.booster.pro.model2;

/**
 * Posted on the event bus when a junk clean has finished; the home screen then reloads its
 * storage figures.
 */
public final class CleanCompleteEvent {
}
