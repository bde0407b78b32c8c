/*
 * Result of verifyOauthAndLogin, carrying the user's profile, asset status flags and a
 * registerToken.
 */
package com.beldanex.fans.framework.service.network.facade.scope.user.result;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;
import com.beldanex.fans.framework.service.network.facade.scope.user.model.AssetStatusModel;
import com.beldanex.fans.framework.service.network.facade.scope.user.model.UserInfoModel;

import java.io.Serializable;

public class VerifyOauthAndLoginResult extends MobileBaseResult implements Serializable {

    public UserInfoModel userInfo;

    public AssetStatusModel assetStatusModel;

    /**
     * Same name as the registerToken field of MobileRegisterAndLoginWithAlipayRequest.
     */
    public String registerToken;

}
