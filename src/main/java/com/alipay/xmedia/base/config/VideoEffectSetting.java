/*
 * Reads one remote flag, enableFaceAdvanced, and exposes it as a boolean that defaults to false.
 * The constructor registers the config key, so each load registers again before reading the
 * top-level JSON object.
 */
package com.alipay.xmedia.base.config;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.xmedia.common.basicmodule.configloader.loader.ConfigLoader;
import com.alipay.xmedia.common.basicmodule.configloader.loader.been.ConfigRegisterParams;
import com.alipay.xmedia.common.biz.log.Logger;

public class VideoEffectSetting {
    private static final String TAG = "VideoEffectSetting";
    private static final String VIDEO_EFFECT_SETTING_KEY = "APMULTIMEDIA_MEDIAEDIT_VIDEO_EFFECT_SETTING";

    /**
     * Set only by load; stays false when the key is absent.
     */
    private boolean mIsAdvanced = false;

    private VideoEffectSetting() {
        ConfigRegisterParams params = ConfigRegisterParams.newBuilder(String.class)
                .key(VIDEO_EFFECT_SETTING_KEY)
                .needSync(true)
                .build();
        ConfigLoader.getIns().registerConfig(params);
    }

    public static VideoEffectSetting load() {
        VideoEffectSetting setting = new VideoEffectSetting();
        String raw = ConfigLoader.getIns().getConfig(VIDEO_EFFECT_SETTING_KEY, String.class, "");
        if (TextUtils.isEmpty(raw)) {
            Logger.E(TAG, "key not found, use default value");
            return setting;
        }
        try {
            JSONObject object = JSON.parseObject(raw);
            if (object.containsKey("enableFaceAdvanced")) {
                // Only the value 1 enables; any other number leaves the flag false.
                setting.mIsAdvanced = object.getInteger("enableFaceAdvanced") == 1;
            }
        } catch (Throwable e) {
            Logger.E(TAG, e, "parse exp:");
            // Any failure, such as unparseable config or a null value for the key, yields a fresh
            // instance and therefore false.
            setting = new VideoEffectSetting();
        }
        return setting;
    }

    public boolean get() {
        return mIsAdvanced;
    }
}
