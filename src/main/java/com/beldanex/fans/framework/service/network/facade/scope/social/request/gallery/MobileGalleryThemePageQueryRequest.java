/*
 * Paged request that extends MobileBasePageRequest, inheriting its fields, and adds a targetUid.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.request.gallery;

import com.beldanex.fans.framework.service.network.facade.base.MobileBasePageRequest;

import java.io.Serializable;

public class MobileGalleryThemePageQueryRequest extends MobileBasePageRequest implements Serializable {

    public String targetUid;
}
