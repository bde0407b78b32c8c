/*
 * Token and type sent to confirmUnsubscribeAccount to confirm closing the account.
 */
package com.beldanex.fans.framework.service.network.facade.scope.user.request;

import java.io.Serializable;

public class MobileConfirmUnsubscribeAccountRequest implements Serializable {

  public String token;

  public String type;
}
