// Stand-in for the network SDK's sign result: the signature, or on failure a colour code saying why.
package com.alipay.mobile.common.netsdkextdependapi.security;

public class SignResult {
    public String sign;
    public String color;
    private final boolean success;

    public SignResult(boolean success, String sign, String color) {
        this.success = success;
        this.sign = sign;
        this.color = color;
    }

    public boolean isSuccess() {
        return success;
    }
}
