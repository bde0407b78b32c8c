/*
 * Request for generateQrCode, carrying only the redirectUri string.
 */
package com.beldanex.fans.framework.service.network.facade.request;

import java.io.Serializable;

public class MobileGenerateQrCodeRequest implements Serializable {

    public String redirectUri;

}
