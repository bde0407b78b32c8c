/*
 * Booth info query naming the booth by id; it carries the same single field as the booth check-in
 * request.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.space;

import com.pelrilia.antchain.mymobileprod.common.service.facade.request.base.MobileBaseRequest;

/**
 * 空间打开展位信息查询接口
 *
 * @param boothId 展位id
 */
public class MobileSpaceBoothInfoQueryRequest extends MobileBaseRequest {
    public String boothId;
}
