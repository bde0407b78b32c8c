/*
 * Share request whose only added input is the room id, a string that may be null.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.room;

import com.pelrilia.antchain.mymobileprod.common.service.facade.request.base.MobileBaseRequest;

public class MobileGalleryRoomShareRequest extends MobileBaseRequest {
    public String roomId;
}
