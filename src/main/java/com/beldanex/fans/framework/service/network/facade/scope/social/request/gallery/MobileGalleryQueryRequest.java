/*
 * Serializable request holding a single targetUid, with no base class.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.request.gallery;

import java.io.Serializable;

public class MobileGalleryQueryRequest implements Serializable {
    public String targetUid;

}
