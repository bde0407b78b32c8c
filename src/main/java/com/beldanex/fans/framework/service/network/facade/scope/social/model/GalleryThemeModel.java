/*
 * Serializable holder for a gallery theme: owner profile fields, skin images, a list of
 * GalleryThemeItemModel entries, introduction texts, publish and end times and status.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class GalleryThemeModel implements Serializable {

    public String uid;
    public String avatar;
    public String avatarType;
    public String nickName;
    public String bgImgUrl;
    public String prospectImgUrl;
    public String shelfImgUrl;
    public String skinId;
    public String thumbnailImgUrl;
    public String imgUrl;
    public String themeId;
    /**
     * Not initialised, so it is null until assigned.
     */
    public List<GalleryThemeItemModel> themeItemList;
    public String introduction;
    public String introductionDetail;
    public Date publishTime;
    public Date endTime;
    public String status;

}
