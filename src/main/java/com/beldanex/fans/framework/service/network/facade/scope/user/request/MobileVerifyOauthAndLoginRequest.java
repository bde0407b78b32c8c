/*
 * Input to verifyOauthAndLogin: the OAuth code and the login type it is for.
 */
package com.beldanex.fans.framework.service.network.facade.scope.user.request;

import java.io.Serializable;

public class MobileVerifyOauthAndLoginRequest implements Serializable {

  public String loginType;

  public String oauthCode;
}
