/*
 * Serializable payload pairing a business error code with its description text.
 */
package com.beldanex.fans.framework.service.network.facade.scope.common.request;

import java.io.Serializable;

public class ReportBizErrorRequest implements Serializable {
	
	/**
	 * 错误码
	 */
	public String bizErrorCode;
	/**
	 * 错误描述
	 */
	public String errorMessage;

}
