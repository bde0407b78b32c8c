/*
 * Result type that adds one IP description string to the fields inherited from MobileBaseResult.
 */
package com.beldanex.fans.framework.service.network.facade.scope.user.request;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;

public class FetchIpInfoResult extends MobileBaseResult {
    /**
     * IP 信息：IP-国家(地区)-城市-运营商
     */
    public String ipInfo;
}
