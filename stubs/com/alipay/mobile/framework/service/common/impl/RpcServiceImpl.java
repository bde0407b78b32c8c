// Stand-in for the mPaaS RPC service (see RpcInvocationHandler for what a call sends): each proxy
// gets its own invoke context, starting at the gateway that ReadSettingServerUrl names.
package com.alipay.mobile.framework.service.common.impl;

import com.alipay.mobile.common.rpc.RpcInterceptor;
import com.alipay.mobile.common.rpc.RpcInvocationHandler;
import com.alipay.mobile.common.rpc.RpcInvokeContext;
import com.alipay.mobile.common.transport.utils.ReadSettingServerUrl;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.common.RpcService;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RpcServiceImpl implements RpcService {
    private final Map<Class<? extends Annotation>, List<RpcInterceptor>> interceptors = new ConcurrentHashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getRpcProxy(Class<T> clazz) {
        String gwUrl = ReadSettingServerUrl.getInstance()
                .getGWFURL(LauncherApplicationAgent.getInstance().getApplicationContext());
        RpcInvocationHandler handler = new RpcInvocationHandler(clazz, new RpcInvokeContext(gwUrl), interceptors);
        return (T) Proxy.newProxyInstance(clazz.getClassLoader(), new Class<?>[]{clazz}, handler);
    }

    @Override
    public RpcInvokeContext getRpcInvokeContext(Object proxy) {
        InvocationHandler handler = Proxy.getInvocationHandler(proxy);
        return ((RpcInvocationHandler) handler).getRpcInvokeContext();
    }

    @Override
    public void addRpcInterceptor(Class<? extends Annotation> annotation, RpcInterceptor interceptor) {
        List<RpcInterceptor> list = interceptors.computeIfAbsent(annotation, a -> new CopyOnWriteArrayList<>());
        list.add(interceptor);
    }
}
