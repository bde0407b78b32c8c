/*
 * Creates a new logger per call, named by full class name or "TAG_"-prefixed tag.
 */
package com.beldanex.fans.foundation.logger;

public class LogManager {

    public static Logger getLogger(Class<?> clazz) {
        return new LoggerImpl(clazz.getName());
    }

    public static Logger getLogger(String tag) {
        return new LoggerImpl("TAG_" + tag);
    }
}
