/*
 * Decides whether a media file's pixel count is too large for the album or editor flow, using
 * thresholds from remote config. load registers the key on every call, then deserializes the entry
 * for the caller's source or for "default". get parses the file and compares width times height
 * with the matching threshold.
 */
package com.alipay.xmedia.base.config;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.alipay.xmedia.base.media.MediaInfo;
import com.alipay.xmedia.common.basicmodule.configloader.loader.ConfigLoader;
import com.alipay.xmedia.common.basicmodule.configloader.loader.been.ConfigRegisterParams;
import com.alipay.xmedia.common.biz.log.Logger;

public class OversizeSetting {

    private static final String TAG = "OversizeSetting";
    private static final String KEY = "APMULTIMEDIA_MEDIAEDIT_OVERSIZE_SETTING";
    public static final String DEFAULT = "default";

    @JSONField(name = "awh")
    public int mAWH = 3686400;/*by default 1920*1920*/
    @JSONField(name = "ewh")
    public int mEWH = 3686400;

    public static OversizeSetting load(String from) {
        OversizeSetting setting = new OversizeSetting();
        //注入本地配置
        ConfigRegisterParams params = ConfigRegisterParams.newBuilder(String.class)
                .key(KEY)
                .needSync(true)
                .build();
        ConfigLoader.getIns().registerConfig(params);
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
            String key = jsonObject.containsKey(from) ? from : DEFAULT;
            JSONObject data = jsonObject.getJSONObject(key);
            // Missing fields keep 3686400; if neither the source nor "default" exists, the
            // exception leaves the defaults in place.
            setting = JSON.parseObject(data.toJSONString(), OversizeSetting.class, JSON.DEFAULT_PARSER_FEATURE);
        } catch (Throwable e) {
            Logger.E(TAG, e, " parse exp:");
        }
        return setting;
    }

    public boolean get(String capability, String path) {
        // The file is parsed before the capability is checked, so an empty capability still costs
        // a parse.
        MediaInfo info = MediaInfo.parse(1, path);
        if (info == null) {
            Logger.W(TAG, "parse video info failed, path:" + path);
            return false;
        }
        if (TextUtils.isEmpty(capability)) {
            Logger.W(TAG, "no capability set, ignore");
            return false;
        }
        int wh = info.width * info.height;
        if (capability.equals("album")) {
            // A pixel count at or above the threshold counts as oversize. With the defaults,
            // 1920x1920 = 3686400 returns true and 1920x1080 = 2073600 returns false.
            return wh < mAWH ? false : true;
        } else if (capability.equals("editor")) {
            return wh < mEWH ? false : true;
        } else {
            // Any capability other than "album" or "editor" is never treated as oversize.
            return false;
        }
    }

}
