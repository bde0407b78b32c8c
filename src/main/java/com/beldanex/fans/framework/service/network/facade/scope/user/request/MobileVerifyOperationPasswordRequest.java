/*
 * Input to verifyOperationPassword, carrying only the password to check.
 */
package com.beldanex.fans.framework.service.network.facade.scope.user.request;

import java.io.Serializable;

public class MobileVerifyOperationPasswordRequest implements Serializable {

  public String password;
}
