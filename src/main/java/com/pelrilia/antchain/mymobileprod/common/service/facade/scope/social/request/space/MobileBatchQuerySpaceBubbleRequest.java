/*
 * Batch query carrying a list of user ids whose current space bubbles are fetched in one call.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.space;

import com.pelrilia.antchain.mymobileprod.common.service.facade.request.base.MobileBaseRequest;

import java.util.List;

/**
 * 批量查询用户当前空间泡泡
 *
 * @param userIds 用户id列表
 */
public class MobileBatchQuerySpaceBubbleRequest extends MobileBaseRequest {
    public List<String> userIds;
}
