/*
 * Returns a share image URL for a gallery, together with a newVersion flag that may be null.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.result.relation;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;

import java.io.Serializable;

public class MobileGalleryShareResult extends MobileBaseResult implements Serializable {

    public String imgUrl;
    public Boolean newVersion;
}
