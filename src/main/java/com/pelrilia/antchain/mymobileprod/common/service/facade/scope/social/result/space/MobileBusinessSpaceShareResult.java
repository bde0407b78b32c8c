/*
 * Returns a share image URL and the link its QR code jumps to, both plain strings.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.space;

import com.pelrilia.antchain.mymobileprod.common.service.facade.result.MobileBaseResult;

public class MobileBusinessSpaceShareResult extends MobileBaseResult {
    /**
     * 分享图片地址
     */
    public String imgUrl;
    /**
     * 分享二维码跳转链接
     */
    public String jumpUrl;
}
