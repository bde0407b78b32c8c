/*
 * Extends MobileBaseRequest with a skinType, a string like the skinType field of
 * GalleryThemeSkinModel.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.request.gallery;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseRequest;

import java.io.Serializable;

public class MobileGalleryThemeSkinQueryRequest extends MobileBaseRequest implements Serializable {

    public String skinType;
}
