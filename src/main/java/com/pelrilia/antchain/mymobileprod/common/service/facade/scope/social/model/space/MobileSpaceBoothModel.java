/*
 * Serializable booth record with identity, business reference, description, jump link, check-in
 * flag and an extra-info string; the media and SKU booth classes extend it and inherit all of
 * these fields.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.space;

import java.io.Serializable;

public class MobileSpaceBoothModel implements Serializable {
    // 展位ID
    public String boothId;
    // 展位名
    public String boothName;
    // 业务id
    public String bizId;
    // 业务类型
    public String bizType;
    // 展位描述
    public String boothDescription;
    // 跳转链接
    public String jumpUrl;
    // 是否允许签到
    public Boolean allowCheckIn;
    // 扩展信息
    public String extraInfo;
}
