package com.beldanex.fans.framework.service.network.facade.scope.common.response;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;

/**
 * 获取分享域名 Result
 */
public class GetDynamicShareDomainResult extends MobileBaseResult {
    // 分享域名
    public String shareDomain;
}
