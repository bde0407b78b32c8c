/*
 * Loading page query keyed only by the space's logical id, passed as a string that may be null.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.space;

import com.pelrilia.antchain.mymobileprod.common.service.facade.request.base.MobileBaseRequest;

/**
 * @param spaceId 空间逻辑id
 * @description loading页查询
 */
public class MobileQueryLoadingPageRequest extends MobileBaseRequest {
    public String spaceId;
}
