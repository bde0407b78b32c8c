/*
 * Request for fetchZimId, sending a bizType and a metaInfo string.
 */
package com.beldanex.fans.framework.service.network.facade.request;

import java.io.Serializable;

public class MobileFetchZimIdRequest implements Serializable {
    public String bizType;
    public String metaInfo;
}
