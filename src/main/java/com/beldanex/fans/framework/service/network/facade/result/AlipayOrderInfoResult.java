/*
 * Adds a single public orderInfo string to the shared base result.
 */
package com.beldanex.fans.framework.service.network.facade.result;

import java.io.Serializable;

public class AlipayOrderInfoResult extends MobileBaseResult implements Serializable
{
    public String orderInfo;
}
