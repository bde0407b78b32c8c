/*
 * Carries the full detail of one gallery theme for display: the theme model, the owning gallery's
 * name and image, thumb, share and comment counts both as numbers and as ready-made strings, the
 * viewer's relationship and thumb state, and audit status. It adds these public fields to the
 * create reply it extends.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery;

import com.beldanex.fans.framework.service.network.facade.scope.social.model.GalleryThemeModel;

import java.io.Serializable;

public class MobileGalleryThemeDetailQueryResult extends MobileGalleryCreateResult implements Serializable {
    /**
     * 画廊主题信息
     */
    public GalleryThemeModel galleryTheme;

    public Boolean hasWriteOff;
    public String writeOffThumbStr;
    public String writeOffShareStr;
    public String writeOffCommentStr;
    public String galleryId;
    public String galleryName;
    public String galleryImgUrl;
    public Integer thumbNum;
    public Integer sharedNum;
    /**
     * Each count has a numeric field and a separate string field, and nothing here keeps the two
     * in step.
     */
    public String thumbNumStr;
    public String sharedNumStr;
    public Integer commentNum;
    public String commentNumStr;
    public String avatar;
    public String nickName;
    public String relationship;
    public Boolean isThumbUp;
    public String avatarType;
    public String homepageJumpUrl;

    public String galleryIdStr;

    public Boolean isOwn;

    public String galleryAuditingStatus;
    public String galleryAuditingStatusInfo;

    /**
     * 透传openExploration
     */
    public Boolean openExploration;
}
