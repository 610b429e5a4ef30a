/*
 * Dismisses the store-prompt dialog held in AppDialogs.feedbackDialog when its dismiss button is
 * clicked.
 */
package com.ralrobex.memory.booster.pro.device;

import android.view.View;

final class DismissFeedbackListener implements View.OnClickListener {
    final AppDialogs dialogs;

    DismissFeedbackListener(AppDialogs dialogs) {
        this.dialogs = dialogs;
    }

    public final void onClick(View v) {
        dialogs.feedbackDialog.dismiss();
    }
}
