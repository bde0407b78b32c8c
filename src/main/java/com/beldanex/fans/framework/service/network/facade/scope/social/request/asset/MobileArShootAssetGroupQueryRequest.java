/*
 * Request for pages of asset groups tied to a preview id, using pageId and pageSize.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.request.asset;

import com.pelrilia.antchain.mymobileprod.common.service.facade.request.base.MobileBaseRequest;

/**
 * 素材分组查询
 */
public class MobileArShootAssetGroupQueryRequest extends MobileBaseRequest {

  public String previewId;

  public Integer pageSize;

  public Integer pageId;

}
