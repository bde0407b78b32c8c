// Stand-in for the xmedia Alipay adapter's LogUnAvailbleItem: the failure count of one media
// business name (first failure time, last code, count, extras) and the thresholds after which
// it is reported as unavailable.
package com.alipay.xmedia.alipayadapter.report;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.xmedia.common.biz.cloud.CommonConfigManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class LogUnAvailbleItem {
    public String mSubName;
    public String mCode;
    public int mCount;
    public long mFirstTime;
    /** Observation period in ms: failures must last this long before a report. */
    public long mMinTime = 10 * 60 * 1000L;
    /** Failures needed before a report. */
    public int mMinCount = 3;
    private final Map<String, String> mExtra = new HashMap<>();

    public LogUnAvailbleItem(String name, String code) {
        mSubName = name;
        mCode = code;
    }

    public static boolean isNonSensitive(String subType) {
        if (TextUtils.isEmpty(subType)) {
            return false;
        }
        String list = CommonConfigManager.getLogConf().nonSensitiveSubTypes;
        return !TextUtils.isEmpty(list) && Arrays.asList(list.split(",")).contains(subType);
    }

    /** Reads "minCount|minTimeMs"; a missing or bad config keeps the current thresholds. */
    public void parseConfig(String config) {
        if (TextUtils.isEmpty(config)) {
            return;
        }
        try {
            String[] parts = config.split("\\|");
            mMinCount = Integer.parseInt(parts[0].trim());
            if (parts.length > 1) {
                mMinTime = Long.parseLong(parts[1].trim());
            }
        } catch (NumberFormatException ignored) {
        }
    }

    /** True once enough failures were counted over at least the observation period. */
    public boolean checkUnAvailble() {
        return mCount >= mMinCount && System.currentTimeMillis() - mFirstTime >= mMinTime;
    }

    public void reset() {
        mCount = 0;
        mFirstTime = 0;
        mExtra.clear();
    }

    public void putToExtra(String key, String value) {
        if (key != null && value != null) {
            mExtra.put(key, value);
        }
    }

    public Map<String, String> getExtra() {
        return new HashMap<>(mExtra);
    }

    public String convertToJson() {
        JSONObject object = new JSONObject();
        object.put("name", mSubName);
        object.put("code", mCode);
        object.put("count", mCount);
        object.put("firstTime", mFirstTime);
        object.put("extra", mExtra);
        return object.toJSONString();
    }

    public static LogUnAvailbleItem convertToItem(String json) {
        JSONObject object = JSON.parseObject(json);
        LogUnAvailbleItem item = new LogUnAvailbleItem(object.getString("name"), object.getString("code"));
        item.mCount = object.getIntValue("count");
        item.mFirstTime = object.getLongValue("firstTime");
        JSONObject extra = object.getJSONObject("extra");
        if (extra != null) {
            for (String key : extra.keySet()) {
                item.putToExtra(key, extra.getString(key));
            }
        }
        return item;
    }
}
