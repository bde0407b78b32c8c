/*
 * Result returning a generated image url together with a file id, on top of the fields inherited
 * from MobileBaseResult; both start null.
 */
package com.beldanex.fans.framework.service.network.facade.scope.nftasset.result;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;

import java.io.Serializable;

public class GenerateImageShowByNftIdResult extends MobileBaseResult implements Serializable {

    /**
     * 统一链需要从此url去获取数据
     */
    public String imageUrl;

    /**
     * fileId
     */
    public String fileId;


}
