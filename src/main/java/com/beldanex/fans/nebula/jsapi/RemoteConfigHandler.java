/*
 * Answers getRemoteConfig bridge calls by reading the given key from the mPaaS config service and
 * returning its value to the page.
 */
package com.beldanex.fans.nebula.jsapi;

import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.beldanex.fans.nebula.EventHandler;
import com.mpaas.configservice.adapter.api.MPConfigService;

public class RemoteConfigHandler implements EventHandler {
    public static final String API_GET_REMOTE_CONFIG = "getRemoteConfig";

    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        String action = event.getAction();
        // A missing action is answered as an invalid parameter. Any action other than
        // getRemoteConfig returns false, so the event counts as unhandled.
        if (action == null || action.length() == 0) {
            Helper.setInvalidParameterResult(context);
            return true;
        }

        if (action.equals(API_GET_REMOTE_CONFIG)) {
            String key = event.getParam().getString("key");
            if (key != null && key.length() != 0) {
                // A key with no config value yields an empty string result rather than null.
                if (MPConfigService.getConfig(key) == null) {
                    Helper.setResult(context, "");
                } else {
                    Helper.setResult(context, MPConfigService.getConfig(key));
                }
                return true;
            }
            // Reached when the key is missing or empty.
            Helper.setInvalidParameterResult(context);
            return true;
        }
        return false;
    }
}
