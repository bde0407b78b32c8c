/*
 * Adds a single public zimId string to the shared base result.
 */
package com.beldanex.fans.framework.service.network.facade.result;

import java.io.Serializable;

public class FetchZimIdResult extends MobileBaseResult implements Serializable {
    public String zimId;
}
