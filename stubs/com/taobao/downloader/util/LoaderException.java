// Stand-in for the Taobao downloader's error: a download failure with its code (an HTTP status or
// a negative engine code).
package com.taobao.downloader.util;

public class LoaderException extends Exception {
    private final int errorCode;

    public LoaderException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public LoaderException(int errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
