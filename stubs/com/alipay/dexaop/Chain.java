// Stand-in for DexAOP's Chain: the intercepted call (instance, parameters, method description) as
// seen by each ChainInterceptor; proceed() hands it to the next link or to the original method.
package com.alipay.dexaop;

public abstract class Chain<I, R> {
    public final Object[] params;

    protected Chain(Object[] params) {
        this.params = params;
    }

    public Object[] getParams() {
        return params;
    }

    public abstract I getInstance();

    public abstract String proxyMethodName();

    public abstract Class[] getParamTypes();

    public abstract Class getReturnType();

    public abstract String getMethodKey();

    public abstract R proceed() throws Throwable;
}
