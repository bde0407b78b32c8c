/*
 * Request for ItemService.getNftItemDetail, carrying the item ID and the activity ID.
 */
package com.beldanex.fans.framework.service.network.facade.scope.item.request;

import java.io.Serializable;

public class GetNftItemDetailRequest implements Serializable {

    /**
     * 藏品ID
     */
    public String itemId;

    /**
     * 活动ID
     */
    public String activityId;
}
