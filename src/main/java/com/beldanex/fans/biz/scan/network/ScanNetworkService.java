/*
 * Creates a UserService through the shared DefaultNetworkService when constructed, and declares a
 * callback type that receives a star id together with a NativeResult.
 */
package com.beldanex.fans.biz.scan.network;

import com.beldanex.fans.foundation.network.DefaultNetworkService;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.network.facade.scope.user.UserService;

public class ScanNetworkService {
    private static final String TAG = "ScanNetworkService";

    private UserService userService;

    public ScanNetworkService() {
        if (this.userService == null) {
            userService = DefaultNetworkService.getInstance().createService(UserService.class);
        }
    }

    public interface Callback {
        void onReceive(String starId, NativeResult nativeResult);
    }
}
