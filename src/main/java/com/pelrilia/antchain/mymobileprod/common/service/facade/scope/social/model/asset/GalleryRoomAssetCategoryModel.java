/*
 * Serializable pair holding a sku type code and its display name.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.asset;

import java.io.Serializable;

public class GalleryRoomAssetCategoryModel implements Serializable {

    public String skuTypeCode;

    public String skuTypeName;
}
