/*
 * Serializable request holding a single appearanceId and no inherited fields.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.request.gallery;

import java.io.Serializable;

public class MobileGalleryCreateRequest implements Serializable {

    public String appearanceId;

}
