/*
 * Request for queryQrCode, carrying only the code string.
 */
package com.beldanex.fans.framework.service.network.facade.request;

import java.io.Serializable;

public class MobileQueryQrCodeRequest implements Serializable {
    public String code;
}
