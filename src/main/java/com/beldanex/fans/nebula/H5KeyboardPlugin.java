/*
 * Forwards native keyboard show and hide events to the page's JavaScript. onPrepare subscribes to
 * both actions. handleEvent adds a height field, which is keyboardHeight converted from pixels to
 * dp, then sends the whole param to the page under the same event name and lets the superclass
 * continue.
 */
package com.beldanex.fans.nebula;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.beldanex.kui.DensityUtils;
import com.beldanex.fans.basic.util.StringUtils;

/**
 * h5 键盘监听
 */

public class H5KeyboardPlugin extends H5SimplePlugin {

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

    public static final String[] actions = new String[]{"keyboardBecomeVisible", "keyboardBecomeInvisible"};


    @Override
    public boolean handleEvent(H5Event h5Event, H5BridgeContext h5BridgeContext) {
        String action = h5Event.getAction();
        JSONObject param = h5Event.getParam();
        H5Page h5Page = h5Event.getH5page();
        // An event without a page is passed on unchanged.
        if (h5Page != null) {
            // getIntValue reads a missing keyboardHeight as 0. height is written into the event's
            // own param object, not a copy, so later handlers see it too.
            param.put("height", DensityUtils.px2dp(param.getIntValue("keyboardHeight")));
            if (StringUtils.equals("keyboardBecomeVisible", action)) {
                h5Page.getBridge().sendDataWarpToWeb("keyboardBecomeVisible", param, null);
            } else if (StringUtils.equals("keyboardBecomeInvisible", action)) {
                h5Page.getBridge().sendDataWarpToWeb("keyboardBecomeInvisible", param, null);
            }
        }
        return super.handleEvent(h5Event, h5BridgeContext);
    }

}
