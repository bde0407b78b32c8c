/*
 * Returns the state after liking a gallery: the like count and the user's available reputation,
 * each as a number and a display string, plus tip text and a label for the plus card.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.room;

import com.pelrilia.antchain.mymobileprod.common.service.facade.result.MobileBaseResult;

public class MobileThumbGalleryResult extends MobileBaseResult {
    /**
     * 点赞数量
     */
    public Integer thumbNum;

    /**
     * 点赞数量-字符串
     */
    public String thumbNumStr;
    /**
     * 用户当前可用声望值
     */
    public Integer reputation;

    /**
     * 用户当前可用声望值-字符串
     */
    public String reputationStr;

    /**
     * 点与展馆浏览为0要求
     */
    public String plusCardTipsStr;

    /**
     * 加成卡文案
     */
    public String plusCardStr;

}
