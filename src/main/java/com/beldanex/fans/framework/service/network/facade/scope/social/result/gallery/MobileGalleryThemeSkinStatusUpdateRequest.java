/*
 * Although placed among reply types, this extends the base request and names one skin by id and
 * type so its status can be updated.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseRequest;

import java.io.Serializable;

public class MobileGalleryThemeSkinStatusUpdateRequest extends MobileBaseRequest implements Serializable {
    public String skinId;
    public String skinType;
}
