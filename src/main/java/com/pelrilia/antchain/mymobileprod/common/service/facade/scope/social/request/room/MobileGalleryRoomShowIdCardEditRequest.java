/*
 * Carries one boxed Boolean that chooses whether the ID badge shows; null is possible besides true
 * and false.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.room;

import com.pelrilia.antchain.mymobileprod.common.service.facade.request.base.MobileBaseRequest;

public class MobileGalleryRoomShowIdCardEditRequest extends MobileBaseRequest {

    /**
     * 是否展示ID身份标识（true-展示，false-不展示）
     */
    public Boolean showIdCard;
}
