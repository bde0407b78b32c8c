/*
 * Extends MobileBaseRequest with a themeId naming the theme the confirm-publish call targets.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.request.gallery;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseRequest;

import java.io.Serializable;

public class MobileGalleryThemeConfirmPublishRequest extends MobileBaseRequest implements Serializable {
    public String themeId;

}
