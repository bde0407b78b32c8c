package trace;

import logging.Logger2;

/** Traces which plugin activities get their proxies set up. */
public class ActivityTrace {
    public static void record(String activityName) {
        Logger2.info("APlugin-trace", "set up activity: " + activityName);
    }
}
