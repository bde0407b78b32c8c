/*
 * Reports what editing a gallery room's asset list produced: an auto-share flag, a diff hash
 * string and screenshot points. Its fields match MobileSaveGalleryRoomDecorationResponse one for
 * one.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.room;

import com.pelrilia.antchain.mymobileprod.common.service.facade.result.MobileBaseResult;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.room.MobileScreenshotPointDTO;

import java.util.List;

public class MobileGalleryRoomAssetListEditResult extends MobileBaseResult {

    /**
     * 展馆是否自动分享
     */
    public Boolean bAutoShared;

    /**
     * 装修信息本身是否有异常
     */
    public String diffHash;

    /**
     * 截屏点位
     */
    public List<MobileScreenshotPointDTO> screenshotList;

}
