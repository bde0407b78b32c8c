/*
 * Extends MobileBaseRequest with a themeId and a targetUid, both null unless set.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.request.gallery;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseRequest;

import java.io.Serializable;

public class MobileGalleryThemeQueryRequest extends MobileBaseRequest implements Serializable {
    public String themeId;

    public String targetUid;
}
