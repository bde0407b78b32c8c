package com.beldanex.fans.biz.oauth;

/**
 * Why an auth code could not be had. Each kind carries the code (-1 when there is none) and the
 * message of its latest failure; the H5 answer sends both.
 */
public enum OAuthError {
    UNKNOWN,
    SERVER,
    LIMITED,
    NETWORK,
    USER_CANCELED;

    private int error = -1;
    private String errorMessage;

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
