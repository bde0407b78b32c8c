/*
 * Serializable page of AR-shoot assets for one SKU type, with its total count and a more-pages
 * flag.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.model.asset;

import java.io.Serializable;
import java.util.List;

public class ArShootAssetGroupModel implements Serializable {
  public String skuTypeCode;
  public String skuTypeName;
  public Integer totalNum;
  public Boolean hasNext;
  public List<ArShootAssetModel> assetList;
}
