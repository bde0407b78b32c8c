/*
 * Adds one public redirectUri string to the shared base result.
 */
package com.beldanex.fans.framework.service.network.facade.result;

import java.io.Serializable;

public class QueryQrCodeResult extends MobileBaseResult implements Serializable {

    public String redirectUri;

}
