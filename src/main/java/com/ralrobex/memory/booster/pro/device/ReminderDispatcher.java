package com.ralrobex.memory.booster.pro.device;

import android.content.Context;

/**
 * Holds the context that every listener in this package reads through its dispatcher field.
 */
public final class ReminderDispatcher {
    public Context context;

    public ReminderDispatcher(Context ctx) {
        context = ctx;
    }
}
