/*
 * Thumb request for a gallery that names the room by its logical id string.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.room;

import com.pelrilia.antchain.mymobileprod.common.service.facade.request.base.MobileBaseRequest;

/**
 * 展示间产品开发对外接口
 *
 * @param roomId 展示间逻辑ID
 */
public class MobileThumbGalleryRequest extends MobileBaseRequest {
    public String roomId;
}
