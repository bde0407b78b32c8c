package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.room;

import com.pelrilia.antchain.mymobileprod.common.service.facade.result.MobileBaseResult;

/**
 * Returns a room's current title and introduction and whether each is still under audit; the two
 * Boolean flags are null, not false, until set.
 */
public class MobileGalleryRoomTitleAndIntroductionQueryResult extends MobileBaseResult {
    /**
     * 标题
     */
    public String title;
    /**
     * 介绍
     */
    public String introduction;

    /**
     * 标题是否审核中
     */
    public Boolean titleInAuditing;

    /**
     * 简介是否在审核中
     */
    public Boolean introductionInAuditing;

}
