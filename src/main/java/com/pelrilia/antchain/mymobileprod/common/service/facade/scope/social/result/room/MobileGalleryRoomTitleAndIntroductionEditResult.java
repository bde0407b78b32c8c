package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.room;

import com.pelrilia.antchain.mymobileprod.common.service.facade.result.MobileBaseResult;

/**
 * Returns an edited room title and introduction with an audit flag for each, plus whether the edit
 * succeeded and the toast title and text for the client to show. Its first four fields match the
 * title and introduction query result.
 */
public class MobileGalleryRoomTitleAndIntroductionEditResult extends MobileBaseResult {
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

    /**
     * 是否成功
     */
    public Boolean editSuccess;

    /**
     * toast标题（成功或失败）
     */
    public String toastTitle;

    /**
     * toast文案描述
     */
    public String toastText;
}
