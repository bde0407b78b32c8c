/*
 * Result of fetchZimId, adding the zimId string that MobileVerifyZimIdRequest also carries.
 */
package com.beldanex.fans.framework.service.network.facade.scope.user.result;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;

import java.io.Serializable;

public class FetchZimIdResult extends MobileBaseResult implements Serializable {

  public String zimId;
}
