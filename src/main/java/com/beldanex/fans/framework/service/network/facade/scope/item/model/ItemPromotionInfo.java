/*
 * One promoting user's ID, avatar and name, held in ItemReservationInfo.itemPromotionInfos.
 */
package com.beldanex.fans.framework.service.network.facade.scope.item.model;

import java.io.Serializable;

public class ItemPromotionInfo implements Serializable {
    public String promotionUserId;
    public String promotionUserAvatar;
    public String promotionName;
}
