/*
 * Input to registerAndLoginWithAlipay, combining a phone number and its SMS code with an OAuth
 * code and registerToken.
 */
package com.beldanex.fans.framework.service.network.facade.scope.user.request;

import java.io.Serializable;

public class MobileRegisterAndLoginWithAlipayRequest implements Serializable {

  public String deviceId;

  public String smsCode;

  public String oauthCode;

  public String phoneNumber;

  public String registerToken;
}
