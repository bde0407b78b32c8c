/*
 * Routes configuration lookups through one pluggable getter held by a singleton. Without a getter,
 * getConfig returns the caller's default. Otherwise it returns whatever the getter gives, which
 * may differ from the default, and logs the key and value.
 */
package com.alipay.player.util;

public class OrangeConfigProxy {
    public static OrangeConfigProxy getInstance() {
        return OrangeConfigHolder.instance;
    }
    
    public interface OrangeConfigProxyGetter {
        String getConfig(String group, String key, String defaultValue);
    }
    
    private OrangeConfigProxyGetter mProxy;
    
    public void setProxy(OrangeConfigProxyGetter proxy) {
        mProxy = proxy;
    }

    public String getConfig(String group, String key, String defaultValue) {
        String result = defaultValue;
        // If setProxy has not been called or was given null, the lookup and the log are both
        // skipped.
        if (mProxy != null) {
            result = mProxy.getConfig(group, key, defaultValue);
            Logger.d("OrangeConfigProxy", "getConfig from proxy, <" + key + ", " + result + ">");
        }
        return result;
    }
    
    private OrangeConfigProxy() {
    }
    
    private static class OrangeConfigHolder {
        private static final OrangeConfigProxy instance = new OrangeConfigProxy();
    }
}
