/*
 * Paged request for assets of one SKU type code, using pageId and pageSize.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.request.asset;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseRequest;

public class MobileArShootAssetByCategoryRequest extends MobileBaseRequest {
  public String skuTypeCode;
  public Integer pageSize;
  public Integer pageId;
}
