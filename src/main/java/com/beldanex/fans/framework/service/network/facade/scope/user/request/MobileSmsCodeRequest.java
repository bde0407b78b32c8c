/*
 * Asks requestSmsCode to send a code to phoneNumber for the given bizType.
 */
package com.beldanex.fans.framework.service.network.facade.scope.user.request;

import java.io.Serializable;

public class MobileSmsCodeRequest implements Serializable {

  /** 业务类型 */
  public String bizType;

  public String phoneNumber;
}
