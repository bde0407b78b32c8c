// Stand-in for the InsightAR SDK's engine (algorithm) state result.
package com.netease.insightar.entity;

public class ArInsightAlgResult {
    private int errorCode;
    private int arState;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getArState() {
        return arState;
    }

    public void setArState(int arState) {
        this.arState = arState;
    }
}
