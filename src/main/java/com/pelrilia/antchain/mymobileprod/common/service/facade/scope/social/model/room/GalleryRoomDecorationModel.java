/*
 * Serializable grouping of a room's decoration. It holds four single SimpleDecorationModel slots,
 * a list of positioned ornaments and a list of plain decoration entries.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.room;

import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.equip.MobileDecorationOrnamentModel;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.equip.SimpleDecorationModel;

import java.io.Serializable;
import java.util.List;

public class GalleryRoomDecorationModel implements Serializable {

    public SimpleDecorationModel space;

    public SimpleDecorationModel wallpaper;

    public SimpleDecorationModel floor;

    public SimpleDecorationModel showcaseSkin;

    /**
     * Each element adds position, rotation, scale and decorationType to the SimpleDecorationModel
     * fields.
     */
    public List<MobileDecorationOrnamentModel> ornamentList;

    public List<SimpleDecorationModel> poapList;

}
