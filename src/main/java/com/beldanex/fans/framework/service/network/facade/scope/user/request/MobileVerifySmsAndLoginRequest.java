/*
 * Input to verifySmsAndLogin: the phone number, the SMS code sent to it, and a device id.
 */
package com.beldanex.fans.framework.service.network.facade.scope.user.request;

import java.io.Serializable;

public class MobileVerifySmsAndLoginRequest implements Serializable {

  public String deviceId;

  public String smsCode;

  public String phoneNumber;
}
