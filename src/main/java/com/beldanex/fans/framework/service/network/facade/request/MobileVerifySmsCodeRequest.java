/*
 * Request for verifySmsCode, carrying phone number, SMS code and bizType.
 */
package com.beldanex.fans.framework.service.network.facade.request;

import java.io.Serializable;

public class MobileVerifySmsCodeRequest implements Serializable {
    public String phoneNumber;
    public String smsCode;
    public String bizType;
}
