/*
 * Handles the store prompt's rate button: it stops further rating prompts, tries to open this
 * app's page in the Play Store, closes the dialog and posts a rate analytics event.
 */
package com.ralrobex.memory.booster.pro.device;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.fw.basemodules.events.AnalyticsEvent;

final class RateFeedbackListener implements View.OnClickListener {
    final AppDialogs dialogs;

    RateFeedbackListener(AppDialogs dialogs) {
        this.dialogs = dialogs;
    }

    public final void onClick(View v) {
        dialogs.disableRatingPrompts();
        try {
            // The explicit Play Store component makes startActivity throw when that app is
            // missing; the exception is ignored so the dialog still closes and the event is still
            // posted.
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
            intent.setData(Uri.parse("market://details?id=" + dialogs.activity.getPackageName()));
            dialogs.activity.startActivity(intent);
        } catch (Exception e1) {
        }
        dialogs.feedbackDialog.dismiss();
        de.greenrobot.event.EventBus.getDefault().post(new AnalyticsEvent("fb_mobile_rate"));
    }
}
