// Stand-in for Facebook's com.facebook.appevents.AppEventsLogger (obfuscated g): records logged events in memory and sends nothing.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AppEventsLogger {
    public static final List<String> recorded = Collections.synchronizedList(new ArrayList<String>());

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        recorded.add(parameters == null ? eventName : eventName + " " + parameters);
    }
}
