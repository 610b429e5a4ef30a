package com.ralrobex.memory.booster.pro.device;

import android.content.Context;

public final class FacebookEventLogger {

  /** Log an event through FB's lib. */
  public static void logEvent(Context context, String eventName) {
    // Sends the event with no parameters.
    com.facebook.appevents.AppEventsLogger.newLogger(context).logEvent(eventName, null);
  }
}
