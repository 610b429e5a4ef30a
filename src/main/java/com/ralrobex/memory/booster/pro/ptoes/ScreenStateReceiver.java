/*
 * Drives AppLockService from screen broadcasts. Screen-off pauses the watcher at once and again
 * after 500 ms. Screen-on cancels that pending pause and runs the reset that clears every unlock
 * and resumes watching.
 */
package com.ralrobex.memory.booster.pro.ptoes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScreenStateReceiver extends BroadcastReceiver {

    final AppLockService service;

    ScreenStateReceiver(AppLockService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            service.mainHandler.removeCallbacks(service.pauseTask);
            service.mainHandler.post(service.resetStateTask);
        }
        else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            service.mainHandler.postDelayed(service.pauseTask, 500);
            service.pauseWatcher();
        }
    }
}
