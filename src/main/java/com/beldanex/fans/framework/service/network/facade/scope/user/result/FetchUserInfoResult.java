/*
 * Result of fetchUserInfo, wrapping the profile as a UserInfoModel in the field named UserInfo,
 * alongside the base result fields.
 */
package com.beldanex.fans.framework.service.network.facade.scope.user.result;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;
import com.beldanex.fans.framework.service.network.facade.scope.user.model.UserInfoModel;

import java.io.Serializable;

public class FetchUserInfoResult extends MobileBaseResult implements Serializable {

    public UserInfoModel UserInfo;


}
