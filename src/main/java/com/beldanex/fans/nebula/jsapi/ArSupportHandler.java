/*
 * Reports AR support for every event without looking at its action, sending the SDK result as the
 * string true or false. Any exception becomes an unexpected-error result, and the event is always
 * marked handled.
 */
package com.beldanex.fans.nebula.jsapi;

import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.beldanex.fans.nebula.EventHandler;
import com.netease.insightar.NEArInsight;

public class ArSupportHandler implements EventHandler {

    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext bridgeContext) {

        try{
            boolean isSupported = NEArInsight.isArSupport(bridgeContext.getActivity());

            Helper.setResult(bridgeContext, String.valueOf(isSupported));
        }catch(Exception e) {
            Helper.setUnexpectedResult(bridgeContext);
        }

        return true;
    }
}
