/*
 * Drops a pushWindow event that repeats the previous params within 600 ms of the previous
 * pushWindow, so a double tap opens the page once. The online flag
 * nebula_fastclick_detecting_disabled set to "true" turns the check off. Each instance keeps its
 * own last click time and a copy of the last params.
 */
package com.beldanex.fans.nebula;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.beldanex.fans.basic.util.StringUtils;
import com.beldanex.fans.util.OnlineConfigUtil;

/**
 * 防止重复点击导致页面被重复打开
 */
public class H5PushWindowPlugin extends H5SimplePlugin {

    @Override
    public void onPrepare(H5EventFilter filter) {
        super.onPrepare(filter);
        // 以下是Nebula内置的事件
        for(String action : actions)
            filter.addAction(action);
    }

    public static String[] getActions() {
        return actions;
    }

    public static final String[] actions = new String[]{"pushWindow"};


    private volatile long lastClickTime = 0;

    private volatile JSONObject lastCallParam;

    private static final int SPACE_TIME = 600;

    @Override
    public boolean interceptEvent(H5Event h5Event, H5BridgeContext h5BridgeContext) {

        String action = h5Event.getAction();
        JSONObject param = h5Event.getParam();

        // isFastClick runs for every pushWindow and moves lastClickTime even when the params
        // differ. For example, identical taps at 0, 400 and 900 ms are each within 600 ms of the
        // tap before, so only the first opens a page.
        if (StringUtils.equals("pushWindow", action)
                && isFastClick() && param != null && param.equals(lastCallParam)) {
            // 快速点击处理
            return true;
        } else {
            // 记录上一次的pushWindow的值
            if(param != null) {
                // Stores a copy, so later puts on the event's param do not change what the next
                // event is compared with.
                lastCallParam = (JSONObject) param.clone();
            }
            return super.interceptEvent(h5Event, h5BridgeContext);
        }
    }

    private synchronized boolean isFastClick() {
        boolean disabled = StringUtils.equals("true", OnlineConfigUtil.getValue("nebula_fastclick_detecting_disabled", "false"));
        if (disabled) {
            return false;
        } else {
            long currentTime = System.currentTimeMillis();
            // The bound is inclusive: a gap of exactly 600 ms still counts as fast.
            boolean isFastClick = currentTime - lastClickTime <= SPACE_TIME;
            lastClickTime = currentTime;
            return isFastClick;
        }
    }

}
