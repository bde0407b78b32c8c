package com.beldanex.fans.framework.service.network;

import com.alipay.mobile.common.rpc.RpcInvokeContext;
import com.beldanex.fans.framework.service.network.facade.scope.user.UserService;

/**
 * 封装公共网络操作
 */
public interface NetworkService {

    /**
     * MPaaS: 同步网络请求
     */
    <T> T createService(Class<T> clazz);

    /**
     * MPaaS: 异步网络请求
     */
    void asyncRpcCall(RequestWrapper wrapper);

    /**
     * 获取UserService对应的RpcInvokeContext
     */
    RpcInvokeContext getRpcInvokeContext(UserService userService);
}
