/*
 * Bundles a works query result and a collection query result, each itself a MobileBaseResult,
 * under one response; either may be null.
 */
package com.beldanex.fans.framework.service.network.facade.scope.nftasset.result;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;

import java.io.Serializable;

public class UserCollectionPageQueryResult extends MobileBaseResult implements Serializable {

    /**
     * 返回值
     */
    public UserSocialWorkQueryResult workQueryResult;

    /**
     * 返回值
     */
    public UserSocialCollectionQueryResult collectionQueryResult;

}
