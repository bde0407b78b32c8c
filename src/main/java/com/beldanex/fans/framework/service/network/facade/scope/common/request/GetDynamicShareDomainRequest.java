package com.beldanex.fans.framework.service.network.facade.scope.common.request;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseRequest;

/**
 * 获取分享域名 Request
 */
public class GetDynamicShareDomainRequest extends MobileBaseRequest {
}
