/*
 * Each level goes to the trace logger's method of the same level, except that warning maps to warn
 * and trace to verbose. The formatted debug overload builds its text first and then takes the
 * plain debug path. An instance keeps only its name, and the trace logger is looked up again on
 * every call.
 */
package com.beldanex.fans.foundation.logger;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.mpaas.mas.adapter.api.MPLogger;

import java.util.Map;

/**
 * Logger under one name: text goes to the mPaaS trace logger with the name as tag, events to
 * MPLogger.event.
 */
public class LoggerImpl implements Logger {
    private final String name;

    public LoggerImpl(String name) {
        this.name = name;
    }

    @Override
    public void debug(String message) {
        LoggerFactory.getTraceLogger().debug(name, message);
    }

    @Override
    public void debug(String format, Object... args) {
        // String.format uses the default locale, and a format that does not match args throws
        // before anything is logged.
        debug(String.format(format, args));
    }

    @Override
    public void info(String message) {
        LoggerFactory.getTraceLogger().info(name, message);
    }

    @Override
    public void warning(String message) {
        LoggerFactory.getTraceLogger().warn(name, message);
    }

    @Override
    public void error(String message) {
        LoggerFactory.getTraceLogger().error(name, message);
    }

    @Override
    public void trace(String message) {
        LoggerFactory.getTraceLogger().verbose(name, message);
    }

    @Override
    public void event(String modelId, String bizCode, Map<String, String> params) {
        MPLogger.event(modelId, bizCode, params);
    }
}
