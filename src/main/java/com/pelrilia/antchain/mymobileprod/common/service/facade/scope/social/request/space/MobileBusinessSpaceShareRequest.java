/*
 * Share request for a business space, which it identifies only by its spaceId string.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.space;

import com.pelrilia.antchain.mymobileprod.common.service.facade.request.base.MobileBaseRequest;

/**
 * 商铺分享
 *
 * @param spaceId 空间id
 */
public class MobileBusinessSpaceShareRequest extends MobileBaseRequest {
    public String spaceId;
}
