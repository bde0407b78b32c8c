/*
 * Extends the shared base result with a UserInfoModel, a registerToken string and an
 * AssetStatusModel; each is a public field left null until assigned.
 */
package com.beldanex.fans.framework.service.network.facade.result;

import com.beldanex.fans.framework.service.network.facade.model.AssetStatusModel;
import com.beldanex.fans.framework.service.network.facade.model.UserInfoModel;

import java.io.Serializable;

public class VerifyOauthAndLoginResult extends MobileBaseResult implements Serializable {
  public UserInfoModel userInfo;
  public String registerToken;
  public AssetStatusModel assetStatusModel;
}
