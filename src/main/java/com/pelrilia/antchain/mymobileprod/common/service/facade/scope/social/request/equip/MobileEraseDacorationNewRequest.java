package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.equip;

import com.pelrilia.antchain.mymobileprod.common.service.facade.request.base.MobileBaseRequest;

import java.util.List;

/**
 * 卸载当前使用的饰品/配饰
 */
public class MobileEraseDacorationNewRequest extends MobileBaseRequest {
    /**
     * 饰品记录ID
     */
    public List<String> decorationUniqueIdList;
}
