package com.ralrobex.memory.booster.pro.ptoer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrobex.memory.booster.pro.ptoes.AppLockService;

/**
 * Starts AppLockService for any broadcast it gets, whatever the action.
 */
public class TiBCR extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AppLockService.startIfNotRunning(context);
	}
}
