// Stand-in for the mPaaS gateway adapter (MGS): proxies from the framework's RpcService.
package com.mpaas.mgs.adapter.api;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.common.RpcService;

public class MPRpc {
    public static <T> T getRpcProxy(Class<T> clazz) {
        RpcService rpcService = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(RpcService.class.getName());
        return rpcService.getRpcProxy(clazz);
    }
}
