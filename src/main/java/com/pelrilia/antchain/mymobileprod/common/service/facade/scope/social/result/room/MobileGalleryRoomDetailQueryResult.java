/*
 * Gathers everything a gallery room page shows in one response: like count and its display text,
 * double-card count and text, the viewer's relationship to the owner, ownership, viewer and owner
 * profiles, room, decoration, footprint and event models, ornament types and their limit, button
 * settings and a settle popup. Counts arrive twice, as a number and as a preformatted string, so
 * the client can show the string without formatting it again.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.room;

import com.pelrilia.antchain.mymobileprod.common.service.facade.result.MobileBaseResult;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.GalleryFootprintModel;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.equip.MobileOrnamentTypeModel;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.room.GalleryRoomDecorationModel;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.room.GalleryRoomEventModel;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.room.GalleryRoomModel;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.room.GalleryRoomSettlePopupModel;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.room.GalleryRoomUserInfoModel;

import java.util.List;
import java.util.Map;

/**
 * Every field is public and boxed or a reference, so each starts null, and a null isThumbUp, isOwn
 * or showDoubleCard is distinct from false. relationship and buttonConfigMap carry values tied to
 * UserRelationshipEnum and GalleryButtonConfigurationEnum as plain strings, which the compiler
 * does not check.
 */
public class MobileGalleryRoomDetailQueryResult extends MobileBaseResult {


    /**
     * 点赞数
     */
    public Integer thumbNum;
    /**
     * 点赞字串
     * 例：10、11.2W
     */
    public String thumbNumStr;

    /**
     * 是否点过赞
     */
    public Boolean isThumbUp;

    /**
     * 双倍卡数目
     */
    public Integer doubleCardNum;
    /**
     * 双倍卡字串:
     * 例：3张、1张
     */
    public String doubleCardStr;

    /**
     * 当前用户是否拥有双倍卡
     */
    public Boolean showDoubleCard;
    /**
     * 与当前从用户的关系
     * {@link com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.enums.UserRelationshipEnum}
     */
    public String relationship;


    /**
     * 是否拥有
     * 通过alipayPlatUid 后端判定
     */
    public Boolean isOwn;

    /**
     * 当前用户信息
     */
    public GalleryRoomUserInfoModel selfUserInfoModel;

    /**
     * 展馆主人信息
     */
    public GalleryRoomUserInfoModel targetUserInfoModel;

    /**
     * 展馆信息
     */
    public GalleryRoomModel galleryRoomModel;

    /**
     * 装修展馆信息
     */
    public GalleryRoomDecorationModel decorationModel;

    /**
     * 足迹信息
     */
    public GalleryFootprintModel footprintInfo;

    /**
     * 活动信息
     */
    public GalleryRoomEventModel eventModel;

    /**
     * 可用饰品个数
     */
    public Integer maxSpaceOrnamentSize;

    /**
     * 饰品类型列表
     */
    public List<MobileOrnamentTypeModel> ornamentTypeList;


    /**
     * 按钮配置
     * {@link com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.enums.GalleryButtonConfigurationEnum}
     */
    public Map<String, String> buttonConfigMap;

    /**
     * 结算弹窗
     */
    public GalleryRoomSettlePopupModel settlePopupModel;
}
