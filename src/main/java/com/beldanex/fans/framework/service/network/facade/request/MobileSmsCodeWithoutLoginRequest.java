/*
 * Request for requestSmsCodeWithoutLogin: the fields of the plain SMS request plus fansId.
 */
package com.beldanex.fans.framework.service.network.facade.request;

import java.io.Serializable;

public class MobileSmsCodeWithoutLoginRequest implements Serializable {
    public String fansId;
    public String phoneNumber;
    public String bizType;
}
