package com.ralrobex.memory.booster.pro.model2;

/**
 * Posted on the event bus when the app's language setting has changed.
 */
public final class LocaleChangedEvent {
}
