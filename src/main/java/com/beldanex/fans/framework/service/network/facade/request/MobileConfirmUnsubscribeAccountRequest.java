/*
 * Body of confirmUnsubscribeAccount, sending the token and the verification type as strings.
 */
package com.beldanex.fans.framework.service.network.facade.request;

import java.io.Serializable;

public class MobileConfirmUnsubscribeAccountRequest implements Serializable {

    /**
     * 注销AccessToken
     */
    public String token;

    /**
     * 验证类型
     */
    public String type;
}
