/*
 * Holds a user's profile as returned by the login, registration and user-info calls.
 */
package com.beldanex.fans.framework.service.network.facade.scope.user.model;

import java.io.Serializable;
import java.util.Map;

public class UserInfoModel implements Serializable {

    public Map<String, String> approvalStatus;

    public String alipayAccountName;

    public String

            nickname;

    public String avatarUrl;

    /**
     * Boxed Integer, as are hasLoginPassword and isRealNameVerified, so it can be null; check
     * before unboxing.
     */
    public Integer hasOperationPassword;

    public Integer hasLoginPassword;

    public String phoneNumber;

    public String desensitizedPhoneNumber;

    public String userId;

    // 实名认证
    public Integer isRealNameVerified;

    public Map<String, String> extParam;
}
