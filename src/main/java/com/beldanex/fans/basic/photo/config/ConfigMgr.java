/*
 * Process-wide holder that pulls two JSON strings from the platform ConfigService, caches them by
 * key and parses them into a JSConfig and an UpConfig. Each getter refreshes its object only when
 * that object reports it is stale, re-reading every key first. It stamps the refresh time even if
 * parsing fails, so a bad value is retried at most every thirty minutes. Until a value arrives,
 * the getters return the objects' built-in defaults.
 */
package com.beldanex.fans.basic.photo.config;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alipay.android.phone.mobilecommon.multimedia.utils.Utils;
import com.alipay.mobile.base.config.ConfigService;
import com.beldanex.fans.basic.photo.utils.Logger;

import java.util.concurrent.ConcurrentHashMap;

public class ConfigMgr {
    private static final String TAG = "H5ConfigMgr";
    /**
     * volatile lets the unlocked null check in get see a fully built instance.
     */
    private static volatile ConfigMgr mInstance = null;
    public static final String[] configKeys = {
            ConfigConstants.APM_H5_CONFIG,
            ConfigConstants.APM_H5_UPLOAD
    };
    private ConcurrentHashMap<String, String> mConfigMap = new ConcurrentHashMap<>();
    private JSConfig             mJSConfig  = new JSConfig();
    private UpConfig             mUpConfig  = new UpConfig();

    private ConfigMgr(){
    }

    public static ConfigMgr get() {
        if (null == mInstance) {
            synchronized (ConfigMgr.class) {
                if (null == mInstance) {
                    mInstance = new ConfigMgr();
                }
            }
        }
        return mInstance;
    }

    private void updateConfigInner(){
        try {
            // Keys the service returns null for keep their earlier cached value; any exception is
            // logged and leaves the map as it was.
            ConfigService tmpCfg = Utils.getService(ConfigService.class);
            if(null != tmpCfg){
                for(String k : configKeys){
                    String val = tmpCfg.getConfig(k);
                    Logger.print(TAG, "updateConfigInner key="+k+";val="+val);
                    if(null!=val){
                        mConfigMap.put(k, val);
                    }
                }
            }
        } catch (Exception e){
            Logger.error(TAG, "updateConfigInner exp", e);
        }
    }

    public String getStringValue(String key, String defaultVal){
        try {
            if (null != key && mConfigMap.containsKey(key)) {
                return mConfigMap.get(key);
            }
        }catch (Exception e){
        }

        return defaultVal;
    }

    /**
     * Not synchronized; it copies parsed fields into the one shared JSConfig, so references
     * already handed out see the new values. An empty or missing string keeps the current values.
     */
    public JSConfig getJSConfig(){
        if(mJSConfig.needUpdate()){
            updateConfigInner();
            String jsCfg = null;
            jsCfg = getStringValue(ConfigConstants.APM_H5_CONFIG, "");
            try {
                if(!TextUtils.isEmpty(jsCfg)){
                    JSConfig tmpCfg = JSON.parseObject(jsCfg, JSConfig.class);
                    mJSConfig.cloneValue(tmpCfg);
                }
            } catch (Exception e){
                Logger.error(TAG, "getJSConfig exp", e);
            } finally {
                mJSConfig.updateTime();
            }
        }
        Logger.debug(TAG, "getJSConfig mJSConfig="+mJSConfig);
        return mJSConfig;
    }

    /**
     * Under the lock, a successful parse replaces mUpConfig with a new object, so callers holding
     * the old one keep the old values.
     */
    public UpConfig getUpConfig(){
        synchronized (this) {
            if (mUpConfig.needUpdate()) {
                updateConfigInner();
                String upCfg = null;
                upCfg = getStringValue(ConfigConstants.APM_H5_UPLOAD, "");
                try {
                    if (!TextUtils.isEmpty(upCfg)) {
                        mUpConfig = JSON.parseObject(upCfg, UpConfig.class);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "getUpConfig exp", e);
                } finally {
                    mUpConfig.updateTime();
                }
            }
            Logger.debug(TAG, "getUpConfig mUpConfig=" + mUpConfig);
            return mUpConfig;
        }
    }
}
