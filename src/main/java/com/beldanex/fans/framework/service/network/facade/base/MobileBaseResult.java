/*
 * Base result carrying a nullable business status code and message.
 */
package com.beldanex.fans.framework.service.network.facade.base;

import java.io.Serializable;

public class MobileBaseResult implements Serializable {
    public Integer bizStatusCode;
    public String bizStatusMessage;
}
