/*
 * Returns three string IDs, galleryId, roomId and galleryIdStr, each null until the service sets
 * it.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.room;

import com.pelrilia.antchain.mymobileprod.common.service.facade.result.MobileBaseResult;

public class MobileGalleryRoomInitOrTransferResult extends MobileBaseResult {
    public String galleryId;

    public String roomId;

    public String galleryIdStr;
}
