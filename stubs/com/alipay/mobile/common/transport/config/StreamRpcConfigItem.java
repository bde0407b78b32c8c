// Stand-in for the mPaaS transport's streaming-RPC switches (pushed by the config server, which is not
// rebuilt): the switches at the defaults the SDK falls back to.
package com.alipay.mobile.common.transport.config;

import java.util.Collections;
import java.util.List;

public class StreamRpcConfigItem {
    private static final StreamRpcConfigItem INSTANCE = new StreamRpcConfigItem();

    public boolean delayAck = false;
    public boolean isAddStartStatus = true;
    public boolean enableCarryClientInfo = true;
    public boolean enableLogSampling = false;
    public boolean enableReconnInterval = false;
    public boolean enableReportRtsBackground = true;
    public boolean enableUseNewFgbgInterface = true;
    public boolean allowLogin = true;
    public boolean reportError = true;
    public List<String> fgRtsList = Collections.emptyList();

    public static StreamRpcConfigItem getInstance() {
        return INSTANCE;
    }
}
