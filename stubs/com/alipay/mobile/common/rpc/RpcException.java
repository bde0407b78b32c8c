// Stand-in for the mPaaS RPC exception: a failed gateway call with its result code and message.
// Codes used by the stand-in's proxy: 2 the gateway cannot be reached, 4 timeout, 10 an answer that
// cannot be read; otherwise the gateway's own code (its Result-Status header, else the HTTP status).
package com.alipay.mobile.common.rpc;

public class RpcException extends RuntimeException {
    public static final int NETWORK_UNAVAILABLE = 2;
    public static final int TIMEOUT = 4;
    public static final int BAD_RESPONSE = 10;

    private final int code;
    private final String msg;

    public RpcException(Integer code, String msg) {
        super(code + ": " + msg);
        this.code = code;
        this.msg = msg;
    }

    public RpcException(Integer code, String msg, Throwable cause) {
        super(code + ": " + msg, cause);
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /** The gateway could not be reached or did not answer in time. */
    public boolean maybeNetworkUnavailableError() {
        return code == NETWORK_UNAVAILABLE || code == TIMEOUT;
    }
}
