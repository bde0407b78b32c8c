/*
 * Result of registerAndLoginWithAlipay, returning the registered or logged-in user's profile as a
 * UserInfoModel beside the base fields.
 */
package com.beldanex.fans.framework.service.network.facade.scope.user.result;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;
import com.beldanex.fans.framework.service.network.facade.scope.user.model.UserInfoModel;

import java.io.Serializable;

public class RegisterAndLoginWithAlipayResult extends MobileBaseResult implements Serializable {

    public UserInfoModel userInfo;


}
