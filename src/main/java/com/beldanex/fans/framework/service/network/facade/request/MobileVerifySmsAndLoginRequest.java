/*
 * Request for verifySmsAndLogin, sending phone number, SMS code and deviceId.
 */
package com.beldanex.fans.framework.service.network.facade.request;

import java.io.Serializable;

public class MobileVerifySmsAndLoginRequest implements Serializable {
    public String phoneNumber;
    public String smsCode;
    public String deviceId;
}
