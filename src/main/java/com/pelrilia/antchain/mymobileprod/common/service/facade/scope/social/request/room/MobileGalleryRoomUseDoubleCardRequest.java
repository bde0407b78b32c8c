/*
 * Request naming one showcase by id when applying the double card; it adds no other input.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.room;

import com.pelrilia.antchain.mymobileprod.common.service.facade.request.base.MobileBaseRequest;

public class MobileGalleryRoomUseDoubleCardRequest extends MobileBaseRequest {

    /**
     * 藏品ID
     */
    public String showcaseId;
}
