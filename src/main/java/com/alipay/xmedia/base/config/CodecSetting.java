/*
 * Reads a per-capability integer level from remote config, defaulting to 2. Every instance
 * registers the config key in its constructor, so each load call registers again before reading.
 * The entry for the caller's source is used, or "default" if that source is absent.
 */
package com.alipay.xmedia.base.config;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.xmedia.common.basicmodule.configloader.loader.ConfigLoader;
import com.alipay.xmedia.common.basicmodule.configloader.loader.been.ConfigRegisterParams;
import com.alipay.xmedia.common.biz.log.Logger;

public class CodecSetting {

    private static final String TAG = "CodecSetting";
    private static final String CODEC_SETTING_KEY = "APMULTIMEDIA_MEDIAEDIT_CODEC_SETTING";
    public static final String DEFAULT = "default";

    private int mLevel = 2;

    private CodecSetting() {
        ConfigRegisterParams params = ConfigRegisterParams.newBuilder(String.class)
                .key(CODEC_SETTING_KEY)
                .needSync(true)
                .build();
        ConfigLoader.getIns().registerConfig(params);
    }

    public static CodecSetting load(String capability, String from) {

        CodecSetting setting = new CodecSetting();
        String raw = ConfigLoader.getIns().getConfig(CODEC_SETTING_KEY, String.class, "");
        if (TextUtils.isEmpty(raw)) {
            Logger.E(TAG, "capability:" + capability + " key not found, use default value");
            return setting;
        }
        try {
            JSONObject jsonObject = JSON.parseObject(raw);
            String key = jsonObject.containsKey(from) ? from : DEFAULT;
            JSONObject data = jsonObject.getJSONObject(key);
            // Example: {"default":{"x":3}} with an unknown from and capability "x" gives 3; a
            // capability absent from the entry keeps 2.
            JSONObject object = JSON.parseObject(data.toJSONString());
            if (object.containsKey(capability)) {
                setting.mLevel = object.getIntValue(capability);
            }
        } catch (Throwable e) {
            Logger.E(TAG, e, "parse capability:" + capability + " exp:");
            // After any failure, including a null parse result or a missing "default" entry, a
            // fresh instance resets the level to 2 and registers the key again.
            setting = new CodecSetting();
        }
        return setting;
    }

    public int get() {
        return mLevel;
    }

}
