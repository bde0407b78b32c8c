/*
 * Serializable payload carrying a client error code and its detailed description text.
 */
package com.beldanex.fans.framework.service.network.facade.scope.common.request;

import java.io.Serializable;

public class ReportClientErrorRequest implements Serializable {

	  /**
	   * 错误码
	   */
	  public String errorCode;
	  /**
	   * 错误明细描述
	   */
	  public String errorDetail;	
}
