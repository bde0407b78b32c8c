/*
 * Reservation state for an item: reservation ID, flags for drawing and promotion display,
 * magnification values and the list of promoting users.
 */
package com.beldanex.fans.framework.service.network.facade.scope.item.model;

import java.io.Serializable;
import java.util.List;

public class ItemReservationInfo implements Serializable {

    public boolean reserved = false;
    public String reservationId;
    /**
     * Magnification fields are Integer, so null means not supplied, unlike the boolean flags,
     * which default to false.
     */
    public Integer perPromotionMagnification;
    public Integer maxPromotionMagnification;
    public Integer currentPromotionMagnification;
    public boolean drawn = false;
    public boolean canPopDrawnInfo = false;
    public boolean showPromotionInfo = false;
    public boolean foldPromotionInfo = false;
    public boolean promotionCompleted = false;
    public List<ItemPromotionInfo> itemPromotionInfos;
}
