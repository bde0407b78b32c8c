/*
 * Edit request carrying a new title and a new introduction as two independent strings, either of
 * which may be null.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.room;

import com.pelrilia.antchain.mymobileprod.common.service.facade.request.base.MobileBaseRequest;

public class MobileGalleryRoomTitleAndIntroductionEditRequest extends MobileBaseRequest {

    /**
     * 标题
     */
    public String title;

    /**
     * 藏品简介
     */
    public String introduction;
}
