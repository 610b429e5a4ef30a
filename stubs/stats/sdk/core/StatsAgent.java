// Stand-in for the stats SDK's stats.sdk.core.StatsAgent: hands out one EventSender that records locally; the collector address is never called.
package stats.sdk.core;

import android.content.Context;

public final class StatsAgent {
    private static StatsAgent instance;
    private final EventSender sender = new EventSender();

    public static synchronized StatsAgent init(Context context, String appId, String collectorUrl, String clientId) {
        if (instance == null) {
            instance = new StatsAgent();
        }
        return instance;
    }

    public static void start() {
    }

    public EventSender getEventSender() {
        return sender;
    }
}
