// Stand-in for the mPaaS RPC interceptor, run around each call of a facade method that carries the
// annotation it was added for. preHandle false: the call is not sent and the proxy returns what the
// interceptor put in retValue; postHandle false: the proxy returns retValue's value instead of the
// answer; exceptionHandle true: the exception goes on to the caller, false: the proxy returns
// retValue's value.
package com.alipay.mobile.common.rpc;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Map;

public interface RpcInterceptor {
    boolean preHandle(Object proxy, ThreadLocal<Object> retValue, byte[] retRawValue, Class<?> clazz, Method method,
                      Object[] args, Annotation annotation, ThreadLocal<Map<String, Object>> extParams) throws RpcException;

    boolean postHandle(Object proxy, ThreadLocal<Object> retValue, byte[] retRawValue, Class<?> clazz, Method method,
                       Object[] args, Annotation annotation) throws RpcException;

    boolean exceptionHandle(Object proxy, ThreadLocal<Object> retValue, byte[] retRawValue, Class<?> clazz, Method method,
                            Object[] args, RpcException e, Annotation annotation) throws RpcException;
}
