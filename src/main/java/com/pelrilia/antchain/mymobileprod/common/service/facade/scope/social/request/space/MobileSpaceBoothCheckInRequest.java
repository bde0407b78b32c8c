/*
 * Check-in request sent when a booth popup opens, naming the booth by its id.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.space;

import com.pelrilia.antchain.mymobileprod.common.service.facade.request.base.MobileBaseRequest;

/**
 * 空间内展位打开弹窗打卡接口
 *
 * @param boothId 展位id
 */
public class MobileSpaceBoothCheckInRequest extends MobileBaseRequest {
    public String boothId;
}
