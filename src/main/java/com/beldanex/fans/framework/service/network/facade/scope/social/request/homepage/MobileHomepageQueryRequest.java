package com.beldanex.fans.framework.service.network.facade.scope.social.request.homepage;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseRequest;

import java.io.Serializable;

/**
 * 个人信息页请求
 */
public class MobileHomepageQueryRequest extends MobileBaseRequest implements Serializable {
    /**
     * 查询指定id对应个人信息
     */
    public String targetUid;

}
