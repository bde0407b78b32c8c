/*
 * Query naming a room by roomId, with an extra previewId; both are plain strings that may be null.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.room;

import com.pelrilia.antchain.mymobileprod.common.service.facade.request.base.MobileBaseRequest;

public class MobileGalleryRoomDetailQueryRequest extends MobileBaseRequest {
    /**
     * 展示间ID
     */
    public String roomId;

    public String previewId;
}
