/*
 * Serializable request holding a single zimId string.
 */
package com.beldanex.fans.framework.service.network.facade.request;

import java.io.Serializable;

public class MobileVerifyZimIdRequest implements Serializable {
    public String zimId;
}
