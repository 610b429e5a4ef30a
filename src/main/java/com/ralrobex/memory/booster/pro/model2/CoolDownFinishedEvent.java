package com.ralrobex.memory.booster.pro.model2;

/**
 * Posted on the event bus when the CPU cooler flow has ended.
 */
public final class CoolDownFinishedEvent {
}
