/*
 * Request for registerAndLoginWithAlipay; all five values travel as strings and stay null until
 * set.
 */
package com.beldanex.fans.framework.service.network.facade.request;

import java.io.Serializable;

public class MobileRegisterAndLoginWithAlipayRequest implements Serializable {
    public String registerToken;
    public String oauthCode;
    public String smsCode;
    public String phoneNumber;
    public String deviceId;
}
