package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social;

import com.alipay.mobile.framework.service.annotation.OperationType;
import com.alipay.mobile.framework.service.annotation.SignCheck;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.resource.ResourceSyncRuleListPullRequest;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.resource.ResourceSyncRuleListPullResult;

/**
 * 资源
 */
public interface ResourceService {

    /**
     * 拉取资源同步规则列表
     */
    @SignCheck
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.pullResourceSyncRuleList")
    ResourceSyncRuleListPullResult pullResourceSyncRuleList(ResourceSyncRuleListPullRequest request);

}
