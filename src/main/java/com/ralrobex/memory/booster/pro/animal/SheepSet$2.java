package com.ralrobex.memory.booster.pro.animal;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.CompoundButton;

import com.ralrobex.memory.booster.pro.device.FlashlightManager;
import com.ralrobex.memory.booster.pro.notify.ToggleNotifier;

/**
 * Shows or cancels the toggle notification, then stores the choice under "notify_toggle".
 */
final class SheepSet$2 implements CompoundButton.OnCheckedChangeListener {

    SheepSet$2(SheepSet SheepSet) {
        owner = SheepSet;
    }

    final SheepSet owner;

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        FlashlightManager manager = FlashlightManager.getInstance(owner);
        if (isChecked) {
            // The current torch state is passed in so the new notification matches it.
            ToggleNotifier.show(owner, manager.isTorchOn());
        } else {
            ((NotificationManager) owner.getSystemService("notification")).cancel(1002);
        }
        // commit() writes synchronously, so the stored value is in place as soon as the handler
        // returns.
        Context context = owner;
        if (context != null) {
            context.getSharedPreferences("deepclearclean", 0).edit().putBoolean("notify_toggle", isChecked).commit();
        }
    }
}
