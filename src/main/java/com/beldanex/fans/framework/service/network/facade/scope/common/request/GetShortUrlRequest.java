/*
 * Request payload for getShortUrl, holding only the URL to shorten.
 */
package com.beldanex.fans.framework.service.network.facade.scope.common.request;

import java.io.Serializable;

public class GetShortUrlRequest  implements Serializable {

    /**
     * 原始URL
     */
    public String originalUrl;
}
