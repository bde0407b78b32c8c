// Stand-in for the InsightAR SDK's render result: an error code and message.
package com.netease.insightar.entity;

public class ArInsightRenderResult {
    private int errorCode;
    private String exceptionMessage;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getExceptionMessage() {
        return exceptionMessage;
    }

    public void setExceptionMessage(String exceptionMessage) {
        this.exceptionMessage = exceptionMessage;
    }
}
