/*
 * Serializable request holding one themeId, with no base class.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.request.relation;

import java.io.Serializable;

public class MobileGalleryShareRequest implements Serializable {
    public String themeId;

}
