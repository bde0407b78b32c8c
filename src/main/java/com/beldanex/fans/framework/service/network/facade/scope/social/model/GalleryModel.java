/*
 * Serializable holder for a user's gallery: ids, name, a nested GalleryAppearanceModel, theme
 * image and skin type, audit status strings and theme-state flags.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.model;

import java.io.Serializable;

public class GalleryModel implements Serializable {
    public String uid;

    public String appVersion;

    public String galleryId;

    public String galleryIdStr;

    public String galleryName;

    public GalleryAppearanceModel galleryAppearance;

    public String onlineGalleryThemeImgUrl;

    /**
     * These theme flags are Boolean wrappers, so each can be null, and unboxing a null one throws
     * NullPointerException.
     */
    public Boolean hasOnlineGalleryTheme;

    public Boolean hasAuditingGalleryTheme;

    public Boolean hasEditingGalleryTheme;

    public Boolean hasOfflineGalleryTheme;

    public String galleryAuditingStatus;

    public String galleryAuditingStatusInfo;

    public String auditingStatus;

    public Boolean hasAuditingFailedGalleryTheme;

    public String onlineGalleryThemeSkinType;

}
