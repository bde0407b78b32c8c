/*
 * Pairs a User with the LoginWay used, as one login-history entry, and converts it to and from a
 * JSON object that nests the user's own JSON under "user" and stores the way's constant name under
 * "loginWay". Two items are equal when their users are equal and their ways are the same constant,
 * and the hash covers the same two fields.
 */
package com.beldanex.fans.framework.service.member;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.Objects;

public class LoginHistoryItem implements Serializable {

    private User user;

    private LoginWay loginWay;

    public void setUser(User user) {
        this.user = user;
    }

    public void setLoginWay(LoginWay loginWay) {
        this.loginWay = loginWay;
    }

    public User getUser() {
        return user;
    }

    public LoginWay getLoginWay() {
        return loginWay;
    }

    public LoginHistoryItem(User user, LoginWay loginWay) {
        this.user = user;
        this.loginWay = loginWay;
    }

    public static final String USER_JSON_KEY = "user";
    public static final String LOGIN_WAY_JSON_KEY = "loginWay";

    public JSONObject getJsonObject() {
        final JSONObject res = new JSONObject();
        // Both fields must be non-null here, since the user's JSON and the way's name are read
        // without checks.
        res.put(USER_JSON_KEY, user.getJsonObject());
        res.put(LOGIN_WAY_JSON_KEY, loginWay.name());
        return res;
    }

    public static LoginHistoryItem parseJsonObject(JSONObject jsonObject) {
        if (jsonObject == null) return null;
        // A missing user key yields a null user, because User.parseJsonObject returns null for
        // null input.
        final User user = User.parseJsonObject(jsonObject.getJSONObject(USER_JSON_KEY));
        // An unknown name makes valueOf throw IllegalArgumentException, and a missing key gives
        // null, which makes it throw NullPointerException.
        final LoginWay loginWay = LoginWay.valueOf(jsonObject.getString(LOGIN_WAY_JSON_KEY));
        return new LoginHistoryItem(user, loginWay);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LoginHistoryItem that = (LoginHistoryItem) o;
        return Objects.equals(user, that.user) &&
                loginWay == that.loginWay;
    }

    @Override
    public int hashCode() {
        return Objects.hash(user, loginWay);
    }
}
