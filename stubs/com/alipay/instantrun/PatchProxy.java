// Stand-in for the mPaaS hot-patch dispatcher: no patch is loaded, so every call answers
// "not supported" and the caller goes on with its own code.
package com.alipay.instantrun;

public class PatchProxy {
    public static PatchProxyResult proxy(Object[] args, Object target, ChangeQuickRedirect redirect,
                                         boolean isStatic, String methodId, Class[] paramTypes, Class returnType) {
        return new PatchProxyResult();
    }
}
