// Stand-in for the mPaaS hot-patch result: whether a patch handled the call, and its return value.
package com.alipay.instantrun;

public class PatchProxyResult {
    public boolean isSupported;
    public Object result;
}
