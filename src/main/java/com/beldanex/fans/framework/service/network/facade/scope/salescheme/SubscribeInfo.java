/*
 * Subscription status for one subject: a source code, a source display name, and a subscribed flag
 * that defaults to false.
 */
package com.beldanex.fans.framework.service.network.facade.scope.salescheme;

import java.io.Serializable;

public class SubscribeInfo implements Serializable {

    /**
     * 订阅来源编码
     */
    public String subscribeSource;
    /**
     * 订阅来源名字
     */
    public String subscribeSourceName;
    /**
     * 是否订阅
     */
    public boolean subscribed;
}
