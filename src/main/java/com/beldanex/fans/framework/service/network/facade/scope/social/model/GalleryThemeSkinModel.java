/*
 * Serializable holder for a gallery theme skin: id, type, name, layer and thumbnail images, item
 * limit and unlock state.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.model;

import java.io.Serializable;

public class GalleryThemeSkinModel implements Serializable {
    public String skinId;
    public String skinType;
    public String skinName;
    public String bgImgUrl;
    public String prospectImgUrl;
    public String shelfImgUrl;
    public Integer maxItemCount;
    public String thumbnailImgUrl;
    /**
     * Boolean wrapper, so it may be null.
     */
    public Boolean isUnlock;
    public String unlockDemand;
    public Boolean recentAchieve;

}
