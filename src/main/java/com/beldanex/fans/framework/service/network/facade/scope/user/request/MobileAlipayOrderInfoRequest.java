/*
 * Request for nftOrderCreate; it carries only the itemId to order.
 */
package com.beldanex.fans.framework.service.network.facade.scope.user.request;

import java.io.Serializable;

public class MobileAlipayOrderInfoRequest implements Serializable {

    public String itemId;





}
