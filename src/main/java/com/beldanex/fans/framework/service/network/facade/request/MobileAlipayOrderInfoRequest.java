/*
 * Request for nftOrderCreate, carrying only an itemId string.
 */
package com.beldanex.fans.framework.service.network.facade.request;

import java.io.Serializable;

public class MobileAlipayOrderInfoRequest implements Serializable {
    public String itemId;
}
