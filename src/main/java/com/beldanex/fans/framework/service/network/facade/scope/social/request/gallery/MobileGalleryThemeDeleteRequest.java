/*
 * Serializable request built on MobileBaseRequest; its only own field is the themeId described
 * below.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.request.gallery;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseRequest;

import java.io.Serializable;

public class MobileGalleryThemeDeleteRequest extends MobileBaseRequest implements Serializable {
    /**
     * 删除指定id的主题
     */
    public String themeId;
}
