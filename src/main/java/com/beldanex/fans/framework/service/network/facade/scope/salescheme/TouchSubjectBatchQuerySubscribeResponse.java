/*
 * Batch query response mapping each subject key to its SubscribeInfo, plus the inherited status
 * fields.
 */
package com.beldanex.fans.framework.service.network.facade.scope.salescheme;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;

import java.util.Map;

public class TouchSubjectBatchQuerySubscribeResponse extends MobileBaseResult {

  // 按主题的订阅信息
  public Map<String, SubscribeInfo> subscribeInfoMap;

}
