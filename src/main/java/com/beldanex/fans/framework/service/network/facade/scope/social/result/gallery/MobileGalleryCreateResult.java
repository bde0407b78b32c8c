/*
 * Returns the identifier of a newly created gallery, on top of whatever the base reply carries.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;

import java.io.Serializable;

public class MobileGalleryCreateResult extends MobileBaseResult implements Serializable {

    public String galleryId;
}
