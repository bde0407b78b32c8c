/*
 * Echoes back the ID-card display setting as a nullable Boolean; null differs from false.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.room;

import com.pelrilia.antchain.mymobileprod.common.service.facade.result.MobileBaseResult;

public class MobileGalleryRoomShowIdCardEditResult extends MobileBaseResult {

    public Boolean showIdCard;

}
