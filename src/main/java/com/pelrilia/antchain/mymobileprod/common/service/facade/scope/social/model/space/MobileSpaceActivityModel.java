package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.space;

import java.io.Serializable;

/**
 * MobileSpaceActivityModel
 *
 */
public class MobileSpaceActivityModel implements Serializable {
    // 图标
    public String activityIcon;
    // 标题
    public String activityTitle;
    // 链接
    public String activityJumpUrl;
}
