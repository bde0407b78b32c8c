// Stand-in for the mPaaS logging entry point: hands out the trace logger (Android's log), the
// behaviour logger, the log context and the process info.
package com.alipay.mobile.common.logging.api;

import com.alipay.mobile.common.logging.api.behavor.BehavorLogger;
import com.alipay.mobile.common.logging.api.trace.TraceLogger;

public class LoggerFactory {
    private static final TraceLogger TRACE_LOGGER = new TraceLogger();
    private static final BehavorLogger BEHAVOR_LOGGER = new BehavorLogger();
    private static final LogContext LOG_CONTEXT = new LogContext();
    private static final ProcessInfo PROCESS_INFO = new ProcessInfo();

    public static TraceLogger getTraceLogger() { return TRACE_LOGGER; }

    public static BehavorLogger getBehavorLogger() { return BEHAVOR_LOGGER; }

    public static LogContext getLogContext() { return LOG_CONTEXT; }

    public static ProcessInfo getProcessInfo() { return PROCESS_INFO; }
}
