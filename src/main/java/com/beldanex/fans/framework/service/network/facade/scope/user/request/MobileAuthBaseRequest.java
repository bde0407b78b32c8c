/*
 * Serializable authorization payload of three strings; nothing here enforces the required fields,
 * so each stays null until the caller assigns it.
 */
package com.beldanex.fans.framework.service.network.facade.scope.user.request;

import java.io.Serializable;

public class MobileAuthBaseRequest implements Serializable {
    /**
     * 首次授权需要传
     */
    public String tenantId;
    /**
     * 首次授权需要传
     */
    public String redirectUrl;
    /**
     * 透传字段，必须传，不需要的话传一个空json
     */
    public String extParams;
}
