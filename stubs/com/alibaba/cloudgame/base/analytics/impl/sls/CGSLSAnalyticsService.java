// Stand-in for the cloud-game SDK's SLS analytics sender: no log service here, events go to the log.
package com.alibaba.cloudgame.base.analytics.impl.sls;

import android.content.Context;

import com.alibaba.cloudgame.base.analytics.BaseCGAnalyticsService;
import com.alibaba.cloudgame.base.utils.LogUtil;

import java.util.Map;

public class CGSLSAnalyticsService extends BaseCGAnalyticsService {
    @Override
    public void init(Context context, String bizId, String sdkVersion, OnInitListener onInitListener) {
        super.init(context, bizId, sdkVersion, onInitListener);
        if (onInitListener != null) {
            onInitListener.initSuccess();
        }
    }

    @Override
    public void commitEvent(String page, String eventName, Map<String, Object> map) {
        commitEvent(page, eventName, map, null);
    }

    @Override
    public void commitEvent(String page, String eventName, Map<String, Object> map, OnSendListener onSendListener) {
        LogUtil.i("CGSLSAnalytics", page + " " + eventName + " " + map);
        if (onSendListener != null) {
            onSendListener.sendSuccess();
        }
    }
}
