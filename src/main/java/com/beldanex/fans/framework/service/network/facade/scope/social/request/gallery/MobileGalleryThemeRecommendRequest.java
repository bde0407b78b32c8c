/*
 * Extends MobileBaseRequest with one isSupport3D flag.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.request.gallery;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseRequest;

import java.io.Serializable;

public class MobileGalleryThemeRecommendRequest extends MobileBaseRequest implements Serializable {
    /**
     * Boxed Boolean, so it can also be null.
     */
    public Boolean isSupport3D;

}
