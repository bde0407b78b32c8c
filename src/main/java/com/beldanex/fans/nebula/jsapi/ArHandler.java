/*
 * Answers the bridge action isArSupported with the string true or false, taken from the AR SDK's
 * device check. An empty action gets an invalid-parameter result and a missing activity gets an
 * unexpected-error result; both count as handled. Any other action returns false, leaving the
 * event unhandled.
 */
package com.beldanex.fans.nebula.jsapi;

import android.app.Activity;

import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.beldanex.fans.nebula.EventHandler;
import com.netease.insightar.NEArInsight;

public class ArHandler implements EventHandler {

    public static final String API_IS_AR_SUPPORTED = "isArSupported";

    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext bridgeContext) {

        String action = event.getAction();
        if(action == null || action.length() == 0) {
            Helper.setInvalidParameterResult(bridgeContext);
            return true;
        }

        Activity activity = bridgeContext.getActivity();
        if (activity == null) {
            Helper.setUnexpectedResult(bridgeContext);
            return true;
        }

        if (action.equals(API_IS_AR_SUPPORTED)) {
            // 检验是否支持 AR
            boolean isSupported = NEArInsight.isArSupport(activity);
            Helper.setResult(bridgeContext, isSupported ? "true" : "false");
            return true;
        }

        return false;
    }
}
