/*
 * Paged request that adds one exhibit type string to the paging fields inherited from PageRequest.
 */
package com.beldanex.fans.framework.service.network.facade.scope.nftasset.request;

import com.beldanex.fans.framework.service.network.facade.base.PageRequest;

import java.io.Serializable;

public class UserCollectionPageQueryRequest extends PageRequest implements Serializable {

    /**
     * 展示类型
     */
    public String exhibitType;
}
