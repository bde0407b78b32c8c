// Stand-in for the mPaaS RPC service: makes a proxy for a facade interface whose calls go to the
// gateway, gives each proxy's invoke context, and keeps the interceptors by annotation.
package com.alipay.mobile.framework.service.common;

import com.alipay.mobile.common.rpc.RpcInterceptor;
import com.alipay.mobile.common.rpc.RpcInvokeContext;

import java.lang.annotation.Annotation;

public interface RpcService {
    <T> T getRpcProxy(Class<T> clazz);

    RpcInvokeContext getRpcInvokeContext(Object proxy);

    void addRpcInterceptor(Class<? extends Annotation> annotation, RpcInterceptor interceptor);
}
