/*
 * Opens the SheepSet activity when the launch listener fires.
 */
package com.ralrobex.memory.booster.pro.device;

import android.content.Intent;

import com.ralrobex.memory.booster.pro.animal.SheepSet;
import com.fw.basemodules.listener.LaunchListener;

public final class SheepSetLauncher implements LaunchListener {
    final ReminderDispatcher dispatcher;

    public SheepSetLauncher(ReminderDispatcher dispatcher) { this.dispatcher = dispatcher; }

    @Override
    public void onLaunch() {
        Intent su = new Intent(dispatcher.context, SheepSet.class);
        // init passes the application context to the dispatcher, and starting an activity from a
        // context that is not an activity needs FLAG_ACTIVITY_NEW_TASK.
        su.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dispatcher.context.startActivity(su);
    }
}
