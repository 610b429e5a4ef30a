// Replaces the maker's com.fw.basemodules.event.StartActivityEvent: bus event for an activity started from an ad screen, with the last ad click.
package com.fw.basemodules.event;

import android.content.Context;
import android.content.Intent;

public final class StartActivityEvent {
    public final int viewId;
    public final String key;
    public final Object ad;
    public final Context context;
    public final Intent intent;

    public StartActivityEvent(int viewId, String key, Object ad, Context context, Intent intent) {
        this.viewId = viewId;
        this.key = key;
        this.ad = ad;
        this.context = context;
        this.intent = intent;
    }
}
