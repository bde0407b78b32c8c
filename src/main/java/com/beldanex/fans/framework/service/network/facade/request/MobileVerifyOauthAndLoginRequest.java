/*
 * Request for verifyOauthAndLogin, carrying oauthCode and loginType strings.
 */
package com.beldanex.fans.framework.service.network.facade.request;

import java.io.Serializable;

public class MobileVerifyOauthAndLoginRequest implements Serializable {
    public String oauthCode;
    public String loginType;
}
