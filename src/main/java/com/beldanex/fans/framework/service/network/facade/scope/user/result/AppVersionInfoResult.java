/*
 * Result of appVersionInfo. Besides the base result fields it holds update details: latest
 * version, description, base OS version, cover, package URL and mode.
 */
package com.beldanex.fans.framework.service.network.facade.scope.user.result;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;

import java.io.Serializable;

public class AppVersionInfoResult extends MobileBaseResult implements Serializable {

  public String originalAppVersion;

  /** 最后一个最新版本 */
  public String latestVersion;

  public String updateDescription;

  public String baseOsVersion;

  public String updateCover;

  /** 升级包 */
  public String packageUrl;

  /** 更新模式 */
  public String mode;
}
