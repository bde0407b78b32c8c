/*
 * Input to setOperationPassword: the new password, plus a token and a type naming the operation.
 */
package com.beldanex.fans.framework.service.network.facade.scope.user.request;

import java.io.Serializable;

public class MobileSetOperationPasswordRequest implements Serializable {

  public String password;

  /** 操作密码校验通过的token */
  public String token;

  /** 操作类型 */
  public String type;
}
