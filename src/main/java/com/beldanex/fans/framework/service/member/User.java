/*
 * Holds a member's profile (identifier, nickname, avatar, two phone number forms, three flags,
 * alipayAccountName and two string maps) and converts it to and from a fastjson JSONObject.
 * getJsonObject writes each field under its key constant and nests each non-null map as an inner
 * object through setMap2JsonObject. parseJsonObject reads the same keys back and rebuilds the maps
 * with parseMapFromJsonObject. Both directions share the key constants, so changing a key changes
 * both the written and the expected JSON. equals and hashCode cover all eleven fields, and
 * LoginHistoryItem's own equality depends on them.
 */
package com.beldanex.fans.framework.service.member;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class User implements Serializable {

    private String userIdentifier;

    private String avatarUrl;

    private String nickName;

    private String phoneNumber;

    private String desensitizedPhoneNumber;

    private boolean hasLoginPassword;

    private boolean hasOperationPassword;

    private boolean isRealNameVerified;

    private String alipayAccountName;

    /**
     * Optional map: null is omitted from the JSON, while an empty map is written as an empty
     * object.
     */
    private Map<String, String> approvalStatus;

    /**
     * Written under the key extParam, with the same null and empty rules as approvalStatus.
     */
    private Map<String, String> extParam;

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setDesensitizedPhoneNumber(String desensitizedPhoneNumber) {
        this.desensitizedPhoneNumber = desensitizedPhoneNumber;
    }

    public void setHasLoginPassword(boolean hasLoginPassword) {
        this.hasLoginPassword = hasLoginPassword;
    }

    public void setHasOperationPassword(boolean hasOperationPassword) {
        this.hasOperationPassword = hasOperationPassword;
    }

    public void setRealNameVerified(boolean realNameVerified) {
        isRealNameVerified = realNameVerified;
    }

    public void setAlipayAccountName(String alipayAccountName) {
        this.alipayAccountName = alipayAccountName;
    }

    /**
     * Keeps the caller's map itself, so later changes to that map show in this User, in its
     * equality and in its hash.
     */
    public void setApprovalStatus(Map<String, String> approvalStatus) {
        this.approvalStatus = approvalStatus;
    }

    public void setExtParam(Map<String, String> extParams) {
        this.extParam = extParams;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getDesensitizedPhoneNumber() {
        return desensitizedPhoneNumber;
    }

    public boolean hasLoginPassword() {
        return hasLoginPassword;
    }

    public boolean hasOperationPassword() {
        return hasOperationPassword;
    }

    public boolean isRealNameVerified() {
        return isRealNameVerified;
    }

    public String getAlipayAccountName() {
        return alipayAccountName;
    }

    /**
     * Returns the stored map itself, so changing it alters equals and hashCode results, which
     * matters if this User sits in a hashed collection.
     */
    public Map<String, String> getApprovalStatus() {
        return approvalStatus;
    }

    public Map<String, String> getExtParam() {
        return extParam;
    }

    /**
     * Keys shared by getJsonObject and parseJsonObject; nickName is stored under the lower-case
     * key nickname, and userIdentifier under userId.
     */
    public static final String NICK_NAME_JSON_KEY = "nickname";
    public static final String AVATAR_URL_JSON_KEY = "avatarUrl";
    public static final String PHONE_NUMBER_JSON_KEY = "phoneNumber";
    public static final String DESENSITIZED_PHONE_NUMBER_JSON_KEY = "desensitizedPhoneNumber";
    public static final String USER_ID_JSON_KEY = "userId";
    public static final String HAS_LOGIN_PASSWORD_JSON_KEY = "hasLoginPassword";
    public static final String HAS_OPERATION_PASSWORD_JSON_KEY = "hasOperationPassword";
    public static final String IS_REAL_NAME_VERIFIED_JSON_KEY = "isRealNameVerified";
    public static final String ALIPAY_ACCOUNT_NAME_JSON_KEY = "alipayAccountName";
    public static final String APPROVAL_STATUS_JSON_KEY = "approvalStatus";
    public static final String EXT_PARAM_JSON_KEY = "extParam";

    /**
     * String fields are put even when null, but each map is added only when non-null. For example,
     * approvalStatus {"level":"2"} with extParam null gives approvalStatus:{"level":"2"} and no
     * extParam key.
     */
    public JSONObject getJsonObject() {
        final JSONObject res = new JSONObject();
        res.put(NICK_NAME_JSON_KEY, nickName);
        res.put(AVATAR_URL_JSON_KEY, avatarUrl);
        res.put(PHONE_NUMBER_JSON_KEY, phoneNumber);
        res.put(DESENSITIZED_PHONE_NUMBER_JSON_KEY, desensitizedPhoneNumber);
        res.put(USER_ID_JSON_KEY, userIdentifier);
        res.put(HAS_LOGIN_PASSWORD_JSON_KEY, hasLoginPassword);
        res.put(HAS_OPERATION_PASSWORD_JSON_KEY, hasOperationPassword);
        res.put(IS_REAL_NAME_VERIFIED_JSON_KEY, isRealNameVerified);
        res.put(ALIPAY_ACCOUNT_NAME_JSON_KEY, alipayAccountName);
        setMap2JsonObject(approvalStatus, res, APPROVAL_STATUS_JSON_KEY);
        setMap2JsonObject(extParam, res, EXT_PARAM_JSON_KEY);
        return res;
    }

    /**
     * Copies the entries into a new inner object, so later changes to the map don't alter JSON
     * already written; a null map or target leaves the target untouched.
     */
    private void setMap2JsonObject(Map<String, String> map, JSONObject jsonObject, String attributeKey) {
        if (map != null && jsonObject != null) {
            final JSONObject mapJsonObject = new JSONObject();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                mapJsonObject.put(entry.getKey(), entry.getValue());
            }
            jsonObject.put(attributeKey, mapJsonObject);
        }
    }

    /**
     * Returns null for null input. Missing string keys give null fields, and a missing map key
     * gives a null map, so a null map comes back as null and an empty one as an empty HashMap.
     */
    public static User parseJsonObject(JSONObject jsonObject) {
        if (jsonObject == null) return null;
        final User res = new User();
        res.setNickName(jsonObject.getString(NICK_NAME_JSON_KEY));
        res.setAvatarUrl(jsonObject.getString(AVATAR_URL_JSON_KEY));
        res.setPhoneNumber(jsonObject.getString(PHONE_NUMBER_JSON_KEY));
        res.setDesensitizedPhoneNumber(jsonObject.getString(DESENSITIZED_PHONE_NUMBER_JSON_KEY));
        res.setUserIdentifier(jsonObject.getString(USER_ID_JSON_KEY));
        // The three flags must be present, because getBoolean returns a Boolean that is unboxed
        // into these boolean setters.
        res.setHasLoginPassword(jsonObject.getBoolean(HAS_LOGIN_PASSWORD_JSON_KEY));
        res.setHasOperationPassword(jsonObject.getBoolean(HAS_OPERATION_PASSWORD_JSON_KEY));
        res.setRealNameVerified(jsonObject.getBoolean(IS_REAL_NAME_VERIFIED_JSON_KEY));
        res.setAlipayAccountName(jsonObject.getString(ALIPAY_ACCOUNT_NAME_JSON_KEY));
        res.setApprovalStatus(res.parseMapFromJsonObject(jsonObject, APPROVAL_STATUS_JSON_KEY));
        res.setExtParam(res.parseMapFromJsonObject(jsonObject, EXT_PARAM_JSON_KEY));
        return res;
    }

    /**
     * Builds a HashMap from the inner object under parseKey, or returns null when the outer object
     * or that inner object is null. Values go through getString, so a non-string value such as 5
     * arrives as "5".
     */
    private Map<String, String> parseMapFromJsonObject(JSONObject jsonObject, String parseKey) {
        if (jsonObject == null) return null;
        final JSONObject mapJsonObject = jsonObject.getJSONObject(parseKey);
        if (mapJsonObject == null) return null;
        final Set<String> keys = mapJsonObject.keySet();
        if (keys == null) return null;
        Map<String, String> map = new HashMap<>();
        for (String key : keys) {
            map.put(key, mapJsonObject.getString(key));
        }
        return map;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        User user = (User) o;
        // Compares the three flags first, then each nullable field in turn; two nulls count as
        // equal, and a null against a non-null as unequal.
        boolean res = hasLoginPassword == user.hasLoginPassword &&
                hasOperationPassword == user.hasOperationPassword &&
                isRealNameVerified == user.isRealNameVerified;
        if (!res) return false;
        if (userIdentifier == null) {
            if (user.userIdentifier != null) return false;
        } else {
            if (!userIdentifier.equals(user.userIdentifier)) return false;
        }
        if (avatarUrl == null) {
            if (user.avatarUrl != null) return false;
        } else {
            if (!avatarUrl.equals(user.avatarUrl)) return false;
        }
        if (nickName == null) {
            if (user.nickName != null) return false;
        } else {
            if (!nickName.equals(user.nickName)) return false;
        }
        if (phoneNumber == null) {
            if (user.phoneNumber != null) return false;
        } else {
            if (!phoneNumber.equals(user.phoneNumber)) return false;
        }
        if (desensitizedPhoneNumber == null) {
            if (user.desensitizedPhoneNumber != null) return false;
        } else {
            if (!desensitizedPhoneNumber.equals(user.desensitizedPhoneNumber)) return false;
        }
        if (alipayAccountName == null) {
            if (user.alipayAccountName != null) return false;
        } else {
            if (!alipayAccountName.equals(user.alipayAccountName)) return false;
        }
        if (approvalStatus == null) {
            if (user.approvalStatus != null) return false;
        } else {
            // Map equality compares entries, not identity, so two separately parsed copies of the
            // same JSON are equal.
            if (!approvalStatus.equals(user.approvalStatus)) return false;
        }
        if (extParam == null) {
            return user.extParam == null;
        } else return extParam.equals(user.extParam);
    }

    @Override
    public int hashCode() {
        // Hashes the same eleven fields that equals compares, so equal users get equal hashes.
        return Objects.hash(userIdentifier, avatarUrl, nickName, phoneNumber, desensitizedPhoneNumber, hasLoginPassword, hasOperationPassword, isRealNameVerified, alipayAccountName, approvalStatus, extParam);
    }
}
