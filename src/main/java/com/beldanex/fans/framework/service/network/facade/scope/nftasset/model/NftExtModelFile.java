/*
 * Records a model file linked to a SKU; skuId is a Long here, unlike the String skuId in
 * GetNftItemDetailResult.
 */
package com.beldanex.fans.framework.service.network.facade.scope.nftasset.model;

import java.io.Serializable;

public class NftExtModelFile implements Serializable {

    public String fileId;

    public String fileName;

    public Long skuId;

    public String zipFileId;

    public String gmtCreate;

    public String gmtModified;

}
