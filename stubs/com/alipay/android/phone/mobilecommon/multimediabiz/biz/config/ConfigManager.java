// Stand-in for the mPaaS multimedia SDK's ConfigManager: the disk and Youku player settings. The
// config server is not here, so the SDK's defaults apply.
package com.alipay.android.phone.mobilecommon.multimediabiz.biz.config;

public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    private final DiskConf diskConf = new DiskConf();
    private final YKConfig ykConfig = new YKConfig();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public DiskConf diskConf() {
        return diskConf;
    }

    public YKConfig getYKConfig() {
        return ykConfig;
    }

    public static class DiskConf {
        /** Free bytes needed before a streamed video is also cached. */
        public long urlVideoNeedSpace = 100L * 1024 * 1024;
        /** Largest streamed video kept in the cache, in bytes. */
        public long maxVideoCacheSize = 50L * 1024 * 1024;
    }

    public static class YKConfig {
        public boolean ignoreAudioDecodeError() {
            return false;
        }

        public boolean checkForceAftsHttp() {
            return false;
        }
    }
}
