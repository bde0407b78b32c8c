// Stand-in for the mPaaS share SDK's error: a status code (1001 cancelled by the user).
package com.alipay.mobile.common.share;

public class ShareException extends Exception {
    private int statusCode;

    public ShareException() {
    }

    public ShareException(int statusCode) {
        super("share failed: " + statusCode);
        this.statusCode = statusCode;
    }

    public int getStatusCode() { return statusCode; }
    public void setStatusCode(int statusCode) { this.statusCode = statusCode; }
}
