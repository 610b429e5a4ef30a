/*
 * Implements GeneralListener without overriding anything, holding only the dispatcher it was built
 * with.
 */
package com.ralrobex.memory.booster.pro.device;

import com.fw.basemodules.listener.GeneralListener;

public final class EmptyCallback implements GeneralListener {
    final ReminderDispatcher dispatcher;

    public EmptyCallback(ReminderDispatcher dispatcher) { this.dispatcher = dispatcher; }
}
