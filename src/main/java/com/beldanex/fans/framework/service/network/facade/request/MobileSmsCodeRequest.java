/*
 * Request for requestSmsCode, carrying the phone number and bizType.
 */
package com.beldanex.fans.framework.service.network.facade.request;

import java.io.Serializable;

public class MobileSmsCodeRequest implements Serializable {
    public String phoneNumber;
    public String bizType;
}
