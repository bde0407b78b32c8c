/*
 * RPC facade that sends a batch of log items to the server in one call.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.log;

import com.alipay.mobile.framework.service.annotation.OperationType;
import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.log.request.LogToServerRequest;

public interface LogService {

    @OperationType("com.pelrilia.antchain.mycontentcenter.common.service.mpaas.log.logToServer")
    MobileBaseResult logToServer(LogToServerRequest request);
}
