/*
 * Decides from remote config whether a given source key is enabled for a capability, defaulting to
 * false. Only the "album" capability is mapped to a config key. The constructor registers every
 * mapped key, so each load registers again before reading.
 */
package com.alipay.xmedia.base.config;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.xmedia.common.basicmodule.configloader.loader.ConfigLoader;
import com.alipay.xmedia.common.basicmodule.configloader.loader.been.ConfigRegisterParams;
import com.alipay.xmedia.common.biz.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * <summary>
 * ClassName: DeviceCompatible
 * Function:  视频处理机型兼容
 * </summary>
 */
public class DeviceCompatible {
    private static final String TAG = "DeviceCompatible";
    private static final String ALBUM_DEVICE_COMPATIBLE_KEY = "APMULTIMEDIA_MEDIAEDIT_ALBUM_DEVICE_COMPATIBLE";
    /**
     * Maps capability name to config key; load accepts only capabilities present here.
     */
    private Map<String, String> mKeys = new HashMap<>();
    private boolean mIsCompatible = false;

    private DeviceCompatible() {
        mKeys.put("album", ALBUM_DEVICE_COMPATIBLE_KEY);
        for (String capability : mKeys.keySet()) {
            String key = mKeys.get(capability);
            ConfigRegisterParams params = ConfigRegisterParams.newBuilder(String.class)
                    .key(key)
                    .needSync(true)
                    .build();
            ConfigLoader.getIns().registerConfig(params);
        }
    }

    public static DeviceCompatible load(String capability, String from) {

        DeviceCompatible setting = new DeviceCompatible();

        // Unknown capabilities and a missing config both leave mIsCompatible at its false default.
        if (!setting.mKeys.containsKey(capability)) {
            Logger.E(TAG, "capability:" + capability + " unsupported");
            return setting;
        }
        String key = setting.mKeys.get(capability);
        String raw = ConfigLoader.getIns().getConfig(key, String.class, "");
        if (TextUtils.isEmpty(raw)) {
            //This setting defaults to disable
            Logger.E(TAG, "unsupported, capability:" + capability + " key not found");
            return setting;
        }

        try {
            JSONObject jsonObject = JSON.parseObject(raw);
            if (jsonObject == null) {
                Logger.E(TAG, "parse error, use default value");
                return setting;
            }
            if (jsonObject.containsKey(from)) {
                // Only a value of 1 enables, and a source absent from a present config is enabled.
                // Example: {"a":0} gives false for from "a" and true for from "b".
                setting.mIsCompatible = jsonObject.getIntValue(from) == 1 ? true : false;
            } else {
                setting.mIsCompatible = true;
            }
        } catch (Throwable e) {
            // A failure leaves mIsCompatible false, since it is assigned only after a successful
            // read.
            Logger.E(TAG, e, "parse capability:" + capability + " exp:");
        }
        return setting;
    }

    public boolean get() {
        return mIsCompatible;
    }


}
