/*
 * Space detail query carrying the space's logical id and a preview id, both strings that may be
 * null.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.space;

import com.pelrilia.antchain.mymobileprod.common.service.facade.request.base.MobileBaseRequest;

public class MobileQuerySpaceDetailRequest extends MobileBaseRequest {

    /**
     * 空间逻辑id
     */
    public String spaceId;

    /**
     * 空间预览id
     */
    public String previewId;
}
