/*
 * Returns the gallery appearances available to choose from as GalleryAppearanceModel items; the
 * list stays null until set, so null and empty differ.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.room;

import com.pelrilia.antchain.mymobileprod.common.service.facade.result.MobileBaseResult;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.GalleryAppearanceModel;

import java.util.List;

public class MobileGalleryRoomAppearanceQueryResult extends MobileBaseResult {
    /**
     * 可用外观列表
     */
    public List<GalleryAppearanceModel> appearanceList;

}
