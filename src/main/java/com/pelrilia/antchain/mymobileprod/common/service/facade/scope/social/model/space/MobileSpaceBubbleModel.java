/*
 * Serializable space bubble: a visibility window, space identity and link, owner display fields,
 * subscription info, a background image, open and close times, and a status string.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.space;

import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.MobileSubscribeModel;

import java.io.Serializable;
import java.util.Date;

public class MobileSpaceBubbleModel implements Serializable {
    /**
     * These Date fields may be null, and nothing here checks that start comes before end.
     */
    public Date visibleStartTime;
    public Date visibleEndTime;
    public String spaceId;
    public String spaceName;
    public String jumpUrl;
    public String nickName;
    public String avatar;
    public String avatarType;
    public String certificationType;
    public MobileSubscribeModel subscribeInfo;
    public String bgImgUrl;
    public Date openTime;
    public Date closeTime;
    // 空间状态
    public String spaceStatus;
}
