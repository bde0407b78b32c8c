/*
 * Result of verifySmsAndLogin, returning the logged-in user's profile as a UserInfoModel beside
 * the base result fields.
 */
package com.beldanex.fans.framework.service.network.facade.scope.user.result;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;
import com.beldanex.fans.framework.service.network.facade.scope.user.model.UserInfoModel;

import java.io.Serializable;

public class VerifySmsAndLoginResult extends MobileBaseResult implements Serializable {

    public UserInfoModel userInfo;


}
