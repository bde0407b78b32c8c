/*
 * Response of getShortUrl: the shortened URL, plus the business status code and message inherited
 * from MobileBaseResult.
 */
package com.beldanex.fans.framework.service.network.facade.scope.common.response;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;

import java.io.Serializable;

public class GetShortUrlResult extends MobileBaseResult implements Serializable {

    /**
     * 短链URL
     */
    public String shortUrl;
}
