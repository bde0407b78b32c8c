/*
 * Query request naming, by its roomId string, the room whose title and introduction are read.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.room;

import com.pelrilia.antchain.mymobileprod.common.service.facade.request.base.MobileBaseRequest;

public class MobileGalleryRoomTitleAndIntroductionQueryRequest extends MobileBaseRequest {

    /**
     * RoomId
     */
    public String roomId;
}
