// Stand-in for the Youku player SDK's player configuration: keeps the keys and switches the app sets.
package com.youku.youkuplayer.data;

import android.content.Context;

import com.youku.playerservice.axp.DrmConfig;
import com.youku.playerservice.axp.axpinterface.PlayDefinition;
import com.youku.vpm.Callable;

/**
 * Each setter only writes its public field; unset fields stay null or false, and nothing here
 * checks or uses them.
 */
public class YKPlayerConfig {
    public final Context context;
    public String appKey;
    public String appSecret;
    public String cCode;
    public DrmConfig drmConfig;
    public boolean external;
    public boolean disableAd;
    public Callable dynamicProperties;
    public PlayDefinition.NetworkType networkType;

    public YKPlayerConfig(Context context) {
        this.context = context;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setCCode(String cCode) {
        this.cCode = cCode;
    }

    public void setDrmConfig(DrmConfig drmConfig) {
        this.drmConfig = drmConfig;
    }

    public void setExternal(boolean external) {
        this.external = external;
    }

    public void setDisableAd(boolean disableAd) {
        this.disableAd = disableAd;
    }

    public void setDynamicProperties(Callable dynamicProperties) {
        this.dynamicProperties = dynamicProperties;
    }

    public void setNetworkType(PlayDefinition.NetworkType networkType) {
        this.networkType = networkType;
    }
}
