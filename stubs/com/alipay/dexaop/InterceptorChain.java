// Stand-in for DexAOP's InterceptorChain: walks the sorted interceptors in order and finally calls
// the original method through the invoker, recording that call in the chain context.
package com.alipay.dexaop;

import com.alipay.dexaop.proxy.PointInterceptor;

import java.util.List;

public class InterceptorChain<T> extends Chain<T, Object> {
    final String mOrigin;
    final T mInstance;
    final PointInterceptor.Invoker<T> mInvoker;
    final List<SortChainInterceptor<?, ?>> mInterceptors;
    final ChainContext mContext;
    int mIndex;

    public InterceptorChain(String origin, T instance, Object[] params,
            PointInterceptor.Invoker<T> invoker, List<SortChainInterceptor<?, ?>> interceptors,
            ChainContext context) {
        super(params);
        mOrigin = origin;
        mInstance = instance;
        mInvoker = invoker;
        mInterceptors = interceptors;
        mContext = context;
    }

    @Override
    public T getInstance() {
        return mInstance;
    }

    @Override
    public String proxyMethodName() {
        return mInvoker.methodName;
    }

    @Override
    public Class[] getParamTypes() {
        return mInvoker.paramTypes;
    }

    @Override
    public Class getReturnType() {
        return mInvoker.returnType;
    }

    @Override
    public String getMethodKey() {
        return mInvoker.methodKey;
    }

    public String getOrigin() {
        return mOrigin;
    }

    @Override
    public Object proceed() throws Throwable {
        if (mIndex < mInterceptors.size()) {
            ChainInterceptor interceptor = mInterceptors.get(mIndex++).getChainInterceptor();
            return callInterceptor(interceptor);
        }
        InterceptResult result = mContext.getInterceptResult();
        result.invokerCalled = true;
        try {
            return mInvoker.invokeMethod(mInstance, params);
        } catch (Throwable t) {
            result.invokerException = t;
            throw t;
        }
    }

    protected Object callInterceptor(ChainInterceptor interceptor) throws Throwable {
        return interceptor.intercept(this);
    }
}
