/*
 * Adds a public token string to the shared base result, nothing else.
 */
package com.beldanex.fans.framework.service.network.facade.result;

import java.io.Serializable;

public class VerifySmsCodeResult extends MobileBaseResult implements Serializable {
  public String token;
}
