/*
 * Result of getClientUploadParameters, with appId, bizKey and massToken strings plus the inherited
 * status fields.
 */
package com.beldanex.fans.framework.service.network.facade.scope.common.response;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;

public class MobileUploadParametersResult extends MobileBaseResult {

	
  public String appId;
  public String bizKey;
  public String massToken;
  
}
