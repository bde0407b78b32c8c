/*
 * Request for verifyOperationPassword, carrying only the password string.
 */
package com.beldanex.fans.framework.service.network.facade.request;

import java.io.Serializable;

public class MobileVerifyOperationPasswordRequest implements Serializable {
    public String password;
}
