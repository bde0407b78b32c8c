/*
 * Result of the subscription-status query: the common mobile result fields plus a subscribed flag.
 */
package com.beldanex.fans.framework.service.network.facade.scope.salescheme;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;

import java.io.Serializable;

public class QuerySubscriptionStatusResult extends MobileBaseResult implements Serializable {
    /**
     * Starts as false when the object is constructed.
     */
    public boolean subscribed = false;
}
