/*
 * Adds one public token string to the shared base result.
 */
package com.beldanex.fans.framework.service.network.facade.result;

import java.io.Serializable;

public class VerifyOperationPasswordResult extends MobileBaseResult implements Serializable {
  public String token;
}
