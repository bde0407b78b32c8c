/*
 * Asks the server for app version info for a given OS version and app version. newInstance fills a
 * MobileAppVersionInfoRequest through chained setters. request() then creates a UserService from
 * the network service and calls appVersionInfo synchronously on the caller's thread, passing the
 * result to the callback. When there is no network or the call throws, the callback receives null,
 * so those two cases look the same to it.
 */
package com.beldanex.fans.foundation.upgrade;

import com.alipay.mobile.common.transport.utils.NetworkUtils;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.framework.service.MicroContextFactory;
import com.beldanex.fans.framework.service.MicroServiceType;
import com.beldanex.fans.framework.service.network.NetworkService;
import com.beldanex.fans.framework.service.network.facade.scope.user.UserService;
import com.beldanex.fans.framework.service.network.facade.scope.user.request.MobileAppVersionInfoRequest;
import com.beldanex.fans.framework.service.network.facade.scope.user.result.AppVersionInfoResult;

public class UpgradeAppInfoRequest implements IRequest {

    /**
     * Built once per instance; the setters change it in place, and every request() call sends its
     * current values.
     */
    MobileAppVersionInfoRequest infoRequest = new MobileAppVersionInfoRequest();

    /**
     * Private so instances come only from newInstance, which sets both versions.
     */
    private UpgradeAppInfoRequest() {
    }

    public static IRequest newInstance(String osVersion, String appVersion) {
        return new UpgradeAppInfoRequest().setOsVersion(osVersion).setAppVersion(appVersion);
    }

    public UpgradeAppInfoRequest setOsVersion(String osVersion) {
        infoRequest.osVersion = osVersion;
        return this;
    }

    public UpgradeAppInfoRequest setAppVersion(String appVersion) {
        infoRequest.appVersion = appVersion;
        return this;
    }

    @Override
    public void request(final IRequestCallBack iRequestCallBack) {
        // This lookup sits outside the try, so a failure while finding or creating the service
        // propagates to the caller instead of reaching the callback.
        UserService userService = ((NetworkService) MicroContextFactory.getInstance().findService(MicroServiceType.NETWORK)).createService(UserService.class);
        try {
            AppVersionInfoResult result = null;
            // When offline, the RPC is skipped and the callback still runs, with a null result.
            if (NetworkUtils.isNetworkAvailable(BaseUtil.getBaseContext())) {
                result = userService.appVersionInfo(infoRequest);
            }
            if(iRequestCallBack != null){
                iRequestCallBack.onResult(result);
            }
        } catch (Exception e) {
            // Exceptions thrown by appVersionInfo are turned into a null result rather than
            // rethrown.
            if(iRequestCallBack != null){
                iRequestCallBack.onResult(null);
            }
        }
    }

}
