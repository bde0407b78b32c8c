/*
 * Wraps only the user ID that is passed alongside the rtsID when sessions or streams are created.
 */
package com.alipay.mobile.streamingrpc.rts.api;

/**
 * rts用户信息;
 */
public class RtsUserInfo {
    /**
     * 用户ID;
     */
    private final String userID;

    public RtsUserInfo(String userID) {
        this.userID = userID;
    }

    public String getUserID() {
        return userID;
    }
}
