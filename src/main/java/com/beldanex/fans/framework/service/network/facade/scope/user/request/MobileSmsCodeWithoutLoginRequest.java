/*
 * Input to requestSmsCodeWithoutLogin; it is like MobileSmsCodeRequest but also carries a fansId.
 */
package com.beldanex.fans.framework.service.network.facade.scope.user.request;

import java.io.Serializable;

public class MobileSmsCodeWithoutLoginRequest implements Serializable {

  public String fansId;

  /** 业务类型 */
  public String bizType;

  public String phoneNumber;
}
