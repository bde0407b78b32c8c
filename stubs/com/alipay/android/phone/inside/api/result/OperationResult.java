// Stand-in for the Alipay inside SDK's result of an action: a code and a JSON result text.
package com.alipay.android.phone.inside.api.result;

public class OperationResult<T> {
    private final T code;
    private final String result;

    public OperationResult(T code, String result) {
        this.code = code;
        this.result = result;
    }

    public T getCode() {
        return code;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "OperationResult{code=" + code + ", result=" + result + "}";
    }
}
