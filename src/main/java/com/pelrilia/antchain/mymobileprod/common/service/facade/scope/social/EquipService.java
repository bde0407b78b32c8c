package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social;

import com.alipay.mobile.framework.service.annotation.OperationType;
import com.alipay.mobile.framework.service.annotation.SignCheck;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.equip.MobileBatchQueryUserOrnamentListRequest;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.equip.MobileEraseDacorationNewRequest;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.equip.MobileQueryUserDecorationListRequest;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.equip.MobileBatchQueryUserOrnamentListResponse;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.equip.MobileEraseDacorationNewnResponse;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.equip.MobileQueryUserDecorationListResponse;

/**
 * 装饰品接口
 */
public interface EquipService {

    /**
     * 分页查询用户所持有的装饰品列表
     *
     * @param request 请求
     * @return 响应
     */
    @SignCheck
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.batchPageQueryUserOrnamentList")
    MobileBatchQueryUserOrnamentListResponse batchPageQueryUserOrnamentList(MobileBatchQueryUserOrnamentListRequest request);

    /**
     * 擦除用户装饰NEW标记
     *
     * @param request 请求
     * @return 响应
     */
    @SignCheck
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.eraseDecorationNew")
    MobileEraseDacorationNewnResponse eraseDecorationNew(MobileEraseDacorationNewRequest request);

    /**
     * 查询用户装扮列表
     *
     * @param request 请求
     * @return 响应
     */
    @SignCheck
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.queryUserDecorationList")
    MobileQueryUserDecorationListResponse queryUserDecorationList(MobileQueryUserDecorationListRequest request);

}
