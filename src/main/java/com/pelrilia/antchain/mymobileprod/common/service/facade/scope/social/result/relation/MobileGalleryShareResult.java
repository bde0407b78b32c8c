/*
 * Adds a share image URL and a nullable Boolean flag for the new long-image format to the base
 * result.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.relation;

import com.pelrilia.antchain.mymobileprod.common.service.facade.result.MobileBaseResult;

public class MobileGalleryShareResult extends MobileBaseResult {

    /**
     * 分享图片地址
     */
    public String imgUrl;
    /**
     * 是否是新版长图
     */
    public Boolean newVersion;
}
