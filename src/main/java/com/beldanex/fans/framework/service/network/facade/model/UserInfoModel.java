/*
 * Public-field user profile record; the password and real-name fields are Integer, not boolean, so
 * they may be null, and approvalStatus maps strings to strings.
 */
package com.beldanex.fans.framework.service.network.facade.model;

import java.io.Serializable;
import java.util.Map;

public class UserInfoModel implements Serializable {
    public String userId;
    public String nickname;
    public String avatarUrl;
    public String alipayAccountName;
    public String phoneNumber;
    public String desensitizedPhoneNumber;
    public Integer hasLoginPassword;
    public Integer hasOperationPassword;
    public Integer isRealNameVerified;
    public Map<String, String> approvalStatus;
}
