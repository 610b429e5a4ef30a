/*
 * Logs a tutorial-completion event through FacebookEventLogger when the event "eggs" is reported.
 */
package com.ralrobex.memory.booster.pro.device;

import com.fw.basemodules.listener.EventLogger;

public final class TutorialCompletionCallback implements EventLogger {
    final ReminderDispatcher dispatcher;

    public TutorialCompletionCallback(ReminderDispatcher dispatcher) { this.dispatcher = dispatcher; }

    @Override
    public void onEvent(String content) {
        // The test passes only for "eggs", since that string always differs from "lock_screen"; a
        // null content throws NullPointerException.
        if (!content.equals("lock_screen") && content.equals("eggs")) {
            FacebookEventLogger.logEvent(dispatcher.context, "fb_mobile_tutorial_completion");
        }
    }
}
