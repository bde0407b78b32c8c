package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social;

import com.alipay.mobile.framework.service.annotation.OperationType;
import com.alipay.mobile.framework.service.annotation.SignCheck;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.room.MobileGalleryRoomAssetListEditRequest;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.room.MobileGalleryRoomAssetPageQueryRequest;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.room.MobileGalleryRoomDetailQueryRequest;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.room.MobileGalleryRoomShareRequest;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.room.MobileGalleryRoomShowIdCardEditRequest;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.room.MobileGalleryRoomTitleAndIntroductionEditRequest;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.room.MobileGalleryRoomTitleAndIntroductionQueryRequest;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.room.MobileGalleryRoomUseDoubleCardRequest;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.room.MobileSaveGalleryRoomDecorationRequest;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.room.MobileThumbGalleryRequest;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.room.MobileGalleryRoomAssetListEditResult;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.room.MobileGalleryRoomAssetPageQueryResult;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.room.MobileGalleryRoomDetailQueryResult;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.room.MobileGalleryRoomShareResult;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.room.MobileGalleryRoomShowIdCardEditResult;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.room.MobileGalleryRoomTitleAndIntroductionEditResult;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.room.MobileGalleryRoomTitleAndIntroductionQueryResult;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.room.MobileGalleryRoomUseDoubleCardResult;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.room.MobileSaveGalleryRoomDecorationResponse;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.room.MobileThumbGalleryResult;

/**画廊房间对外服务**/
public interface GalleryRoomService {

    /**
     * 编辑画廊房间资产列表
     */
    @SignCheck
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.editGalleryRoomAssetList")
    MobileGalleryRoomAssetListEditResult editGalleryRoomAssetList(MobileGalleryRoomAssetListEditRequest request);

    /**
     * 编辑显示证书控件状态
     */
    @SignCheck
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.editGalleryRoomShowIdCard")
    MobileGalleryRoomShowIdCardEditResult editGalleryRoomShowIdCard(MobileGalleryRoomShowIdCardEditRequest request);

    /**
     * 编辑保存标题，介绍
     */
    @SignCheck
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.editGalleryRoomTitleAndIntroduction")
    MobileGalleryRoomTitleAndIntroductionEditResult editGalleryRoomTitleAndIntroduction(MobileGalleryRoomTitleAndIntroductionEditRequest request);

    /**
     * 获取标题、介绍
     */
    @SignCheck
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.queryGalleryRoomTitleAndIntroduction")
    MobileGalleryRoomTitleAndIntroductionQueryResult queryGalleryRoomTitleAndIntroduction(MobileGalleryRoomTitleAndIntroductionQueryRequest request);

    /**
     * 分页查询画廊房间资产列表
     */
    @SignCheck
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.searchGalleryRoomAssetList")
    MobileGalleryRoomAssetPageQueryResult searchGalleryRoomAssetList(MobileGalleryRoomAssetPageQueryRequest request);

    /**
     * 查询画廊房间详情 (the space's script asks for it through its RPC module)
     */
    @SignCheck
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.queryGalleryRoomDetail")
    MobileGalleryRoomDetailQueryResult queryGalleryRoomDetail(MobileGalleryRoomDetailQueryRequest request);

    /**
     * 画布分享
     */
    @SignCheck
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.shareGalleryRoom")
    MobileGalleryRoomShareResult shareGalleryRoom(MobileGalleryRoomShareRequest request);

    /**
     * 画廊房间点赞
     */
    @SignCheck
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.thumbGalleryRoom")
    MobileThumbGalleryResult thumbGalleryRoom(MobileThumbGalleryRequest request);

    /**
     * 保存画廊房间装扮
     */
    @SignCheck
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.saveGalleryRoomDecoration")
    MobileSaveGalleryRoomDecorationResponse saveGalleryRoomDecoration(MobileSaveGalleryRoomDecorationRequest request);
    /**
     * 使用双倍卡
     */
    @SignCheck
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.useDoubleCard")
    MobileGalleryRoomUseDoubleCardResult useDoubleCard(MobileGalleryRoomUseDoubleCardRequest request);

}
