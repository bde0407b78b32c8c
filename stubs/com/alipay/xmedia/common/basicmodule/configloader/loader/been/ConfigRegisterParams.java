// Stand-in for the xmedia config loader's ConfigRegisterParams: which config key a module reads,
// its value type, and whether it is synced from the server.
package com.alipay.xmedia.common.basicmodule.configloader.loader.been;

public class ConfigRegisterParams {
    public final String key;
    public final Class<?> type;
    public final boolean needSync;

    private ConfigRegisterParams(Builder builder) {
        key = builder.key;
        type = builder.type;
        needSync = builder.needSync;
    }

    public static Builder newBuilder(Class<?> type) {
        return new Builder(type);
    }

    public static class Builder {
        private final Class<?> type;
        private String key;
        private boolean needSync;

        private Builder(Class<?> type) {
            this.type = type;
        }

        public Builder key(String key) {
            this.key = key;
            return this;
        }

        public Builder needSync(boolean needSync) {
            this.needSync = needSync;
            return this;
        }

        public ConfigRegisterParams build() {
            return new ConfigRegisterParams(this);
        }
    }
}
