package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.touch;

import com.alipay.mobile.framework.service.annotation.OperationType;
import com.alipay.mobile.framework.service.annotation.SignCheck;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.touch.request.TouchPullRequest;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.touch.request.TouchUserEventRecordRequest;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.touch.result.TouchPullResult;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.touch.result.TouchUserEventRecordResult;

/**
 * 触达（展位投放）相关
 */
public interface TouchService {

    /**
     * 拉取展位上投放的组件（引导气泡、横幅）
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.touch.pull")
    @SignCheck
    TouchPullResult pull(TouchPullRequest request);

    /**
     * 上报用户对组件的行为（SHOW / CLICK / CLOSE），用于疲劳度控制
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.touch.recordUserEvent")
    @SignCheck
    TouchUserEventRecordResult recordUserEvent(TouchUserEventRecordRequest request);
}
