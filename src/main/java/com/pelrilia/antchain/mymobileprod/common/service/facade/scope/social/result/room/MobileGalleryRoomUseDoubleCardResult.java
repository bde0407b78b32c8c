/*
 * Reports using a double card: the bonus multiplier as display text and the double-card count as a
 * number and a string.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.room;

import com.pelrilia.antchain.mymobileprod.common.service.facade.result.MobileBaseResult;

public class MobileGalleryRoomUseDoubleCardResult extends MobileBaseResult {
    /**
     * 加成倍数
     */
    public String bonusCoefficientStr;

    /**
     * 双倍卡数目
     */
    public Integer doubleCardNum;

    public String doubleCardStr;
}
