/*
 * Adds one public string field, code, to the shared base result.
 */
package com.beldanex.fans.framework.service.network.facade.result;

import java.io.Serializable;

public class GenerateQrCodeResult extends MobileBaseResult implements Serializable {

    public String code;

}
