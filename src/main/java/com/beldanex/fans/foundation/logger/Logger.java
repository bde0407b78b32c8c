/*
 * Logging contract with debug, info, warning, error and trace levels plus a structured event call.
 */
package com.beldanex.fans.foundation.logger;

import java.util.Map;

public interface Logger {

    void debug(String message);

    void debug(String format, Object... args);

    void info(String message);

    /**
     * Formats with String.format before calling info, so a bad pattern throws here.
     */
    default void infof(String format, Object... args) {
        info(String.format(format, args));
    }

    void warning(String message);

    void error(String message);

    void trace(String message);

    void event(String modelId, String bizCode, Map<String, String> params);
}
