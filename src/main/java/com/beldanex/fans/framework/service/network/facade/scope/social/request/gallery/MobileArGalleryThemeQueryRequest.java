/*
 * Request that adds a themeId to the fields inherited from MobileBaseRequest.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.request.gallery;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseRequest;

import java.io.Serializable;

public class MobileArGalleryThemeQueryRequest extends MobileBaseRequest implements Serializable {
    public String themeId;
}
