/*
 * Holds video bitrate settings read from a remote config string, with built-in defaults when the
 * config is absent or unreadable. The key is registered once, when the class is first loaded. load
 * picks the entry for a caller-supplied source, falling back to "default". getBitrate picks a
 * table by orientation and clamps the resolution index into it.
 */
package com.alipay.xmedia.base.config;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.alipay.xmedia.base.constans.Resolution;
import com.alipay.xmedia.common.basicmodule.configloader.loader.ConfigLoader;
import com.alipay.xmedia.common.basicmodule.configloader.loader.been.ConfigRegisterParams;
import com.alipay.xmedia.common.biz.log.Logger;

public class BitrateSetting {

    static {
        try {
            ConfigRegisterParams params = ConfigRegisterParams.newBuilder(String.class)
                    .key(BitrateSetting.KEY)
                    .needSync(true)
                    .build();
            // Failures are swallowed so they cannot break class initialization; load then falls
            // back to defaults if nothing is found.
            ConfigLoader.getIns().registerConfig(params);
        } catch (Throwable e) {
        }
    }
    public static final String DEFAULT = "default";
    private static final String TAG = "BitrateSetting";
    private static final String KEY = "APMULTIMEDIA_MEDIAEDIT_BITRATE_SETTING";

    @JSONField(name = "coeff")
    public float mCoeff = 2.0f;
    @JSONField(name = "filesize")
    public int mFileSize = 50;
    @JSONField(name = "bitrates")
    public int[] mBitrates = {1000000, 2000000, 4000000, 6000000};
    @JSONField(name = "bitratesHigh")
    public int[] mBitratesHigh = {2000000, 4000000, 6000000, 8000000};

    public static BitrateSetting load(String from) {
        BitrateSetting setting = new BitrateSetting();
        String raw = ConfigLoader.getIns().getConfig(KEY, String.class, "");
        if (TextUtils.isEmpty(raw)) {
            Logger.E(TAG, "key not found, use default value");
            return setting;
        }
        try {
            JSONObject jsonObject = JSON.parseObject(raw);
            if (jsonObject == null) {
                Logger.E(TAG, "parse error, use default value");
                return setting;
            }
            // Example: with {"default":{"coeff":1.5}} and from "x", the default entry is used. If
            // neither key exists, data is null, the next line throws, and the initial defaults are
            // returned.
            String key = jsonObject.containsKey(from) ? from : DEFAULT;
            JSONObject data = jsonObject.getJSONObject(key);
            // Fields missing from the entry keep their initializers; for example, bitrates stays
            // {1000000, 2000000, 4000000, 6000000}.
            setting = JSON.parseObject(data.toJSONString(), BitrateSetting.class, JSON.DEFAULT_PARSER_FEATURE);
        } catch (Throwable e) {
            Logger.E(TAG, e, " parse exp:");
        }
        return setting;
    }

    public int getBitrate(Resolution resolution, int orientation) {
        int[] bitrates;
        // Orientation 1 selects mBitratesHigh; every other value uses mBitrates.
        if (orientation == 1) {
            bitrates = mBitratesHigh;
        } else {
            bitrates = mBitrates;
        }
        int index = resolution.index;
        if (index < 0) {
            return bitrates[0];
        }
        // Indexes past the end clamp to the last entry, so index 6 with the default high table
        // gives 8000000.
        if (index >= bitrates.length) {
            return bitrates[bitrates.length - 1];
        }
        return bitrates[index];
    }

    public float getCoeff() {
        return mCoeff;
    }

    public int getFileSize() {
        return mFileSize;
    }

}
