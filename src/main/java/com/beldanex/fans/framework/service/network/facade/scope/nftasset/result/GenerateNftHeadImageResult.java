/*
 * Same pair of fields as the image show result, an image url and a file id, kept as its own
 * MobileBaseResult subtype.
 */
package com.beldanex.fans.framework.service.network.facade.scope.nftasset.result;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;

import java.io.Serializable;

public class GenerateNftHeadImageResult extends MobileBaseResult implements Serializable {

    /**
     * 图片地址
     */
    public String imageUrl;

    /**
     * fileId
     */
    public String fileId;


}
