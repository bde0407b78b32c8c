/*
 * Carries the appearance id used when ordering and a transfer flag; as a boxed Boolean, the flag
 * may also be null.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.room;

import com.pelrilia.antchain.mymobileprod.common.service.facade.request.base.MobileBaseRequest;

public class MobileGalleryRoomInitOrTransferRequest extends MobileBaseRequest {

    /**
     * 下单商品时，使用的空间道具ID
     */
    public String appearanceId;

    /**
     * 是否购买自己的转赠空间道具（true-购买自己的转赠空间道具）
     */
    public Boolean isTransfer;
}
