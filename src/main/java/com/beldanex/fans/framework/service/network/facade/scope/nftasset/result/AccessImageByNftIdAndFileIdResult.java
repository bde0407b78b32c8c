/*
 * Result pairing an image url with the image's byte length; size is a Long, so it is null when the
 * length was not filled, and unboxing it unchecked throws NullPointerException.
 */
package com.beldanex.fans.framework.service.network.facade.scope.nftasset.result;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;

import java.io.Serializable;

public class AccessImageByNftIdAndFileIdResult extends MobileBaseResult implements Serializable {

    /**
     * 统一链需要从此url去获取数据
     */
    public String imageUrl;

    /**
     * 图片的byte长度
     */
    public Long size;

}
