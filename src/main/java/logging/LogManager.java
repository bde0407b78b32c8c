package logging;

import com.alipay.mobile.common.logging.api.LoggerFactory;

/**
 * Log facade of startup code: a named value it acts on, and errors it swallows, go to the trace
 * log.
 */
public class LogManager {
    private static final String TAG = "LogManager";

    public static void store(String key, String value) {
        LoggerFactory.getTraceLogger().info(TAG, key + "=" + value);
    }

    public static void error(String message, Throwable e) {
        LoggerFactory.getTraceLogger().error(TAG, message, e);
    }
}
