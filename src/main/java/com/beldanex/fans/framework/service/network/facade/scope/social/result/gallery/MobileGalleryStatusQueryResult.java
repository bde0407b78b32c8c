/*
 * Reports a gallery's theme state: whether a theme is being edited, whether one is published, and
 * the review status as a string. The flags are Boolean wrappers, so null is possible alongside
 * true and false.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;

import java.io.Serializable;

public class MobileGalleryStatusQueryResult extends MobileBaseResult implements Serializable {
    /**
     * 是否正在编辑gallery theme
     */
    public Boolean hasEditingGalleryTheme;
    /**
     * 是否有发布成功的gallery theme
     */
    public Boolean hasOnlineGalleryTheme;
    /**
     * 审核状态
     */
    public String auditingStatus;
}
