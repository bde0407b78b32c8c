/*
 * Adds one UserInfoModel field, spelled UserInfo with a capital U, to the shared base result.
 */
package com.beldanex.fans.framework.service.network.facade.result;

import com.beldanex.fans.framework.service.network.facade.model.UserInfoModel;

import java.io.Serializable;

public class FetchUserInfoResult extends MobileBaseResult implements Serializable {
    public UserInfoModel UserInfo;
}
