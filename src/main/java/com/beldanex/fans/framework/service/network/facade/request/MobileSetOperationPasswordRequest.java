/*
 * Request for setOperationPassword, sending the password with a token and a verification type.
 */
package com.beldanex.fans.framework.service.network.facade.request;

import java.io.Serializable;

public class MobileSetOperationPasswordRequest implements Serializable {
    public String token;
    public String password;
    public String type; // 验证类型
}
