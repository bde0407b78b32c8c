// Stand-in for the mPaaS transport's config keys (pushed by the config server, not rebuilt): each key with its
// default value.
package com.alipay.mobile.common.transport.config;

public enum TransportConfigureItem {
    RTS_JS_MSG_USE_CALLBACK("rts_js_msg_use_callback", "F");

    private final String configName;
    private final String defaultValue;

    TransportConfigureItem(String configName, String defaultValue) {
        this.configName = configName;
        this.defaultValue = defaultValue;
    }

    public String getConfigName() { return configName; }

    public String getDefaultValue() { return defaultValue; }
}
