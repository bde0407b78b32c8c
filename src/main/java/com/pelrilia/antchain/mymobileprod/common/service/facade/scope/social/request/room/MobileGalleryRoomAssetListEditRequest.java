/*
 * Carries a list of asset keys for a room edit, on top of the base request.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.room;

import com.pelrilia.antchain.mymobileprod.common.service.facade.request.base.MobileBaseRequest;

import java.util.List;

public class MobileGalleryRoomAssetListEditRequest extends MobileBaseRequest {
    public List<String> assetKeyList;
}
