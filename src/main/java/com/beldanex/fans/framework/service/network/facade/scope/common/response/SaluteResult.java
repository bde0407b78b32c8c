/*
 * Result carrying the server time as a nullable Long millisecond value, alongside the inherited
 * status.
 */
package com.beldanex.fans.framework.service.network.facade.scope.common.response;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;

public class SaluteResult extends MobileBaseResult {

    /**
     * 服务器时间
     */
    public Long millisecond;
    
}
