// Stand-in for the xmedia Alipay adapter's cloud config: the per-name unavailability thresholds
// ("minCount|minTimeMs"), read from the config loader under APMULTIMEDIA_UNAVAILABLE_CONF as a
// JSON object keyed by name.
package com.alipay.xmedia.alipayadapter.config;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.xmedia.common.basicmodule.configloader.loader.ConfigLoader;
import com.alipay.xmedia.common.basicmodule.configloader.loader.been.ConfigRegisterParams;

public class AlipayAdapterCloudConfig {
    private static final String KEY = "APMULTIMEDIA_UNAVAILABLE_CONF";

    static {
        ConfigLoader.getIns().registerConfig(ConfigRegisterParams.newBuilder(String.class)
                .key(KEY).needSync(true).build());
    }

    public static String getUnAvailbleConfig(String name) {
        String raw = ConfigLoader.getIns().getConfig(KEY, String.class, "");
        if (TextUtils.isEmpty(raw) || name == null) {
            return null;
        }
        try {
            JSONObject object = JSON.parseObject(raw);
            return object == null ? null : object.getString(name);
        } catch (Throwable e) {
            return null;
        }
    }
}
