// Stand-in for the stats SDK's stats.sdk.core.EventSender: records events in memory and sends nothing.
package stats.sdk.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class EventSender {
    public static final List<String> recorded = Collections.synchronizedList(new ArrayList<String>());

    public static String buildEvent(String category, String action, String label, int value, boolean immediately) {
        return category + "/" + action + "/" + label + "/" + value + (immediately ? " now" : "");
    }

    public void sendEvent(String category, String action, String label, boolean immediately) {
        send(buildEvent(category, action, label, 1, immediately));
    }

    public void send(String event) {
        recorded.add(event);
    }
}
