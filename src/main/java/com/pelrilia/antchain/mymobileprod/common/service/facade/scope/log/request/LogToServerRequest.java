/*
 * Request body for logToServer that batches LogToServerItem entries alongside the inherited UA
 * JSON.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.log.request;

import com.pelrilia.antchain.mymobileprod.common.service.facade.request.base.MobileBaseRequest;

import java.util.List;

public class LogToServerRequest extends MobileBaseRequest {

    public List<LogToServerItem> logList;
}
