/*
 * Result of verifySmsCode, returning a token string alongside the fields inherited from
 * MobileBaseResult.
 */
package com.beldanex.fans.framework.service.network.facade.scope.user.result;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;

import java.io.Serializable;

public class VerifySmsCodeResult extends MobileBaseResult implements Serializable {

  public String token;
}
