/*
 * Request for a user's decorations, with one page request per decoration type and a preview
 * identifier.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.equip;

import com.pelrilia.antchain.mymobileprod.common.service.facade.request.base.MobileBaseRequest;

import java.util.List;

public class MobileQueryUserDecorationListRequest extends MobileBaseRequest {
    public List<MobileDecorationPageRequest> decorationPageRequest;
    public String previewId;
}
