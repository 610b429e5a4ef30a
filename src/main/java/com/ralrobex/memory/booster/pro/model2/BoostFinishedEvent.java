package com.ralrobex.memory.booster.pro.model2;

/**
 * Posted on the event bus when the boost result page closes; the home screen then shows its
 * optimized state.
 */
public final class BoostFinishedEvent {
}
