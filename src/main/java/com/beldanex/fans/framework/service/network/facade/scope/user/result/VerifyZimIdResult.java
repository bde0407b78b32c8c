/*
 * Holds a token string on top of MobileBaseResult, the same shape as VerifySmsCodeResult.
 */
package com.beldanex.fans.framework.service.network.facade.scope.user.result;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;

import java.io.Serializable;

public class VerifyZimIdResult extends MobileBaseResult implements Serializable {

  public String token;
}
