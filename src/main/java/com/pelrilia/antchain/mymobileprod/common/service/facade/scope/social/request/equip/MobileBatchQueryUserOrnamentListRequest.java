/*
 * Request for a user's ornaments across several types in one call: one page request per type, plus
 * preview and space identifiers.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.equip;

import com.pelrilia.antchain.mymobileprod.common.service.facade.request.base.MobileBaseRequest;

import java.util.List;

public class MobileBatchQueryUserOrnamentListRequest extends MobileBaseRequest {
    public List<MobileOrnamentPageRequest> ornamentPageRequest;
    public String previewId;
    public String spaceUniqueId;
}
