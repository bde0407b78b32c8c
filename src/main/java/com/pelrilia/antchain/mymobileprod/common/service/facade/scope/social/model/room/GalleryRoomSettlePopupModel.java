/*
 * Serializable record of whether a popup is shown, plus its type string and its link.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.room;

import java.io.Serializable;

public class GalleryRoomSettlePopupModel implements Serializable {

    public Boolean showSettlePopup;

    public String settlePopupType;

    public String settlePopupUrl;
}
