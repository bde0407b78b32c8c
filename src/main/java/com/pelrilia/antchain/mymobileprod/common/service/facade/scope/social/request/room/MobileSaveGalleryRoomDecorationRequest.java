/*
 * Save request for room decoration: ornaments as structured save models, other decorations as
 * strings, and the target space's unique id.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.room;

import com.pelrilia.antchain.mymobileprod.common.service.facade.request.base.MobileBaseRequest;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.equip.MobileOrnamentSaveModel;

import java.util.List;

/**
 * 展示间产品开发接口（室内装潢）
 *
 * @param decorationList 普通装潢列表
 * @param ornamentList 展示物列表
 * @param spaceUniqueId 空间唯一标识
 */
public class MobileSaveGalleryRoomDecorationRequest extends MobileBaseRequest {

    public List<MobileOrnamentSaveModel> ornamentList;

    /**
     * Holds plain strings, while ornamentList carries full model objects.
     */
    public List<String> decorationList;

    public String spaceUniqueId;
}
