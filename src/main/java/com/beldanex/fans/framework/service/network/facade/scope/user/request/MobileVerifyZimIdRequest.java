/*
 * Carries a single zimId, the same field FetchZimIdResult returns.
 */
package com.beldanex.fans.framework.service.network.facade.scope.user.request;

import java.io.Serializable;

public class MobileVerifyZimIdRequest implements Serializable {

  public String zimId;
}
