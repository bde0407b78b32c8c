/*
 * Declares three remote calls for a sale-scheme subscription: subscribe, unsubscribe and a status
 * query. All three take the same SubscribeRequest, so one request object can be reused across
 * them. Each method carries @CheckLogin, @SignCheck and an @OperationType that binds it to a
 * server operation name. Subscribe and unsubscribe return only the common result; the query adds
 * the subscribed flag.
 */
package com.beldanex.fans.framework.service.network.facade.scope.salescheme;

import com.alipay.mobile.framework.service.annotation.CheckLogin;
import com.alipay.mobile.framework.service.annotation.OperationType;
import com.alipay.mobile.framework.service.annotation.SignCheck;
import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;

public interface SaleSchemeService {

    /**
     * 订阅发售方案
     */
    @CheckLogin
    @OperationType("com.pelrilia.antchain.mymobileprod.service.mytouch.subject.subscribe")
    @SignCheck
    MobileBaseResult subscribe(SubscribeRequest req);

    /**
     * 退订发售方案
     */
    @CheckLogin
    @OperationType("com.pelrilia.antchain.mymobileprod.service.mytouch.subject.unsubscribe")
    @SignCheck
    MobileBaseResult unsubscribe(SubscribeRequest req);

    /**
     * 订阅查询
     */
    @CheckLogin
    @OperationType("com.pelrilia.antchain.mymobileprod.service.mytouch.subject.querysubscribe")
    @SignCheck
    QuerySubscriptionStatusResult querySubscriptionStatus(SubscribeRequest req);
}
