/*
 * Phone number, business type and received SMS code that verifySmsCode checks.
 */
package com.beldanex.fans.framework.service.network.facade.scope.user.request;

import java.io.Serializable;

public class MobileVerifySmsCodeRequest implements Serializable {

  public String phoneNumber;

  /** 业务类型 */
  public String bizType;

  public String smsCode;
}
