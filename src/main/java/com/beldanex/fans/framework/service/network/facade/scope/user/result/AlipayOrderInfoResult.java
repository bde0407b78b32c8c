/*
 * Result of nftOrderCreate, adding an orderInfo string to the base result fields.
 */
package com.beldanex.fans.framework.service.network.facade.scope.user.result;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;

import java.io.Serializable;

public class AlipayOrderInfoResult extends MobileBaseResult implements Serializable {

    public String orderInfo;
}
