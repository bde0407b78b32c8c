/*
 * Batch query request listing subject strings; productType starts as "NFT" unless reassigned.
 */
package com.beldanex.fans.framework.service.network.facade.scope.salescheme;

import java.io.Serializable;
import java.util.List;

public class TouchSubjectBatchQuerySubscribeRequest implements Serializable {


  /**
   * 订阅主题列表
   */
  public List<String> subjects;
  /**
   * 产品类型，默认 NFT
   */
  public String productType  = "NFT";

}
