package trace;

import logging.Logger;

/** Traces which plugin activities get their proxies set up. */
public class ActivityTrace {
    public static void record(String activityName) {
        Logger.info("APlugin-trace", "set up activity: " + activityName);
    }
}
