/*
 * Dispatches three notification actions by action string. A cancel request carrying
 * notification_id goes to NotificationCanceller, open_smart_lock starts
 * NotificationTargetActivity, and the aggregate-update action makes AggregateNotifier show its
 * notification again.
 */
package com.ralrobex.memory.booster.pro.ptoer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrobex.memory.booster.pro.animal.NotificationTargetActivity;
import com.ralrobex.memory.booster.pro.notify.NotificationCanceller;
import com.ralrobex.memory.booster.pro.notify.notification.AggregateNotifier;

public class MnNBR extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("notification_cancelled")) {
            // -1 is the default when the extra is absent, so a missing id cancels nothing.
            int notificationId = intent.getIntExtra("notification_id", -1);
            if (notificationId != -1) {
                NotificationCanceller.cancel(context, notificationId, false);
            }
        } else if (action.equals("open_smart_lock")) {
            Intent openSmartLockIntent = new Intent(context, NotificationTargetActivity.class);
            openSmartLockIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // A receiver's context has no activity task, so NEW_TASK is needed for startActivity
            // to launch from here.
            openSmartLockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(openSmartLockIntent);
        }else if(action.equalsIgnoreCase("com.ralrobex.memory.booster.pro.action.UPDATE_AGGRATE_NOTIFICATION")){
            AggregateNotifier.showAggregate(context);
        }
    }
}
