/*
 * One log entry sent through LogService: a business code and its content.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.log.request;

import java.io.Serializable;

public class LogToServerItem implements Serializable {

    public String bizCode;

    public String content;
}
