/*
 * The gallery space's data over the gateway's GalleryRoomService. A status other than 10000 is a
 * business failure and throws BusinessLogicException with the back end's code and message.
 */
package datasource

import com.beldanex.base.ApprovalStatus
import com.beldanex.fans.foundation.exception.BusinessLogicException
import com.beldanex.fans.util.ServiceLocator
import com.pelrilia.antchain.mymobileprod.common.service.facade.result.MobileBaseResult
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.GalleryRoomService
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.room.MobileGalleryRoomTitleAndIntroductionEditRequest
import com.beldanex.fans.biz.arrecording.CollectibleSearchOptions
import com.beldanex.fans.framework.NativeResult
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.room.MobileGalleryRoomAssetPageQueryRequest
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.EquipService
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.equip.MobileBatchQueryUserOrnamentListRequest
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.equip.MobileDecorationPageRequest
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.equip.MobileEraseDacorationNewRequest
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.equip.MobileOrnamentPageRequest
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.equip.MobileQueryUserDecorationListRequest
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.room.MobileGalleryRoomAssetListEditRequest
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.room.MobileGalleryRoomShowIdCardEditRequest
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.room.MobileGalleryRoomTitleAndIntroductionQueryRequest
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.room.MobileGalleryRoomUseDoubleCardRequest
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.equip.MobileBatchQueryUserOrnamentListResponse
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.equip.MobileDecorationPageInfo
import model.TextValue

/**
 * Each method that calls the back end sends one request and passes the result through checked
 * before reading any field, so the return values come only from accepted answers.
 */
class RepositoryImpl : Repository {

    /**
     * The getter asks the ServiceLocator on every read instead of keeping a reference.
     */
    private val roomService: GalleryRoomService
        get() = ServiceLocator.getInstance().getService(GalleryRoomService::class.java)

    private val equipService: EquipService
        get() = ServiceLocator.getInstance().getService(EquipService::class.java)

    /**
     * This throws for a null result, a null status code or any code other than
     * NativeResult.BIZ_STATUS_CODE_SUCCESS. A null result, or one with a null code, is reported
     * with code -1, and a null result also has a null message.
     */
    private fun <R : MobileBaseResult> checked(result: R?): R {
        if (result == null || result.bizStatusCode == null || result.bizStatusCode != NativeResult.BIZ_STATUS_CODE_SUCCESS) {
            throw BusinessLogicException(result?.bizStatusCode ?: -1, result?.bizStatusMessage)
        }
        return result
    }

    /**
     * A save the back end refuses (editSuccess false) comes back REJECTED with the refusal notice;
     * a text waiting for review is APPROVING, otherwise it is APPROVED at once.
     */
    override fun updateGalleryIntroduce(title: String?, introduction: String?): Triple<TextValue<String>, String?, String?> {
        val request = MobileGalleryRoomTitleAndIntroductionEditRequest()
        request.title = title
        request.introduction = introduction
        val result = checked(roomService.editGalleryRoomTitleAndIntroduction(request))
        // Which text was edited is judged from title alone. A non-null title wins even if
        // introduction is also set, and both null are read as an introduction edit.
        val isTitle = title != null
        val status = when {
            // editSuccess is tested first, so a refused save stays REJECTED even when the auditing
            // flag is also true. A null editSuccess falls through to the auditing check.
            result.editSuccess == false -> ApprovalStatus.REJECTED
            (if (isTitle) result.titleInAuditing else result.introductionInAuditing) == true -> ApprovalStatus.APPROVING
            else -> ApprovalStatus.APPROVED
        }
        // This prefers the text the back end echoes, then the text that was sent, then an empty
        // string. For example, title "A" with a null result.title gives saved "A".
        val saved = (if (isTitle) result.title ?: title else result.introduction ?: introduction) ?: ""
        return Triple(TextValue(saved, status), result.toastTitle, result.toastText)
    }

    override fun queryCollectibles(options: CollectibleSearchOptions?, pageNum: Int, pageSize: Int): Pair<CollectiblePage, Int?> {
        val request = MobileGalleryRoomAssetPageQueryRequest()
        request.pageNum = pageNum
        request.pageSize = pageSize
        // The search source is fixed. With null options, all four filters go out as null.
        request.searchSource = "BIZ_SPACE"
        request.searchText = options?.keyword
        request.skuType = options?.sku
        request.receiveTimeYear = options?.time
        request.skuUserPartner = options?.from
        val result = checked(roomService.searchGalleryRoomAssetList(request))
        // A null asset list becomes empty and a null hasNext counts as false. The page number is
        // the one requested, not one from the answer. The gallery limit passes through nullable.
        return Pair(CollectiblePage(result.assetList ?: emptyList(), result.hasNext == true, pageNum), result.currentGalleryMaxAssetNum)
    }

    /** A type the back end leaves out of its answer comes back as an empty last page. */
    override fun queryDecorations(decorationType: String, pageNum: Int, pageSize: Int, previewId: String?): MobileDecorationPageInfo {
        val page = MobileDecorationPageRequest()
        page.decorationType = decorationType
        page.pageNum = pageNum
        page.pageSize = pageSize
        val request = MobileQueryUserDecorationListRequest()
        request.decorationPageRequest = listOf(page)
        request.previewId = previewId
        val result = checked(equipService.queryUserDecorationList(request))
        // The first entry whose type matches is used. A matching entry with a null page info also
        // falls to the empty page.
        return result.tabDecorationInfoList?.firstOrNull { it.decorationType == decorationType }?.decorationPageInfo
            ?: MobileDecorationPageInfo().also { it.hasNext = false; it.decorationInfoList = emptyList() }
    }

    override fun queryOrnaments(pages: List<MobileOrnamentPageRequest>, spaceId: String?, previewId: String?): MobileBatchQueryUserOrnamentListResponse {
        val request = MobileBatchQueryUserOrnamentListRequest()
        request.ornamentPageRequest = pages
        request.spaceUniqueId = spaceId
        request.previewId = previewId
        // The pages list goes out as given, and the whole response is returned once its status
        // passes.
        return checked(equipService.batchPageQueryUserOrnamentList(request))
    }

    override fun markPropsAsRead(ids: List<String>) {
        // An empty list returns without a request and without error.
        if (ids.isEmpty()) return
        val request = MobileEraseDacorationNewRequest()
        request.decorationUniqueIdList = ArrayList(ids)
        checked(equipService.eraseDecorationNew(request))
    }

    /**
     * This delegates with the varargs as a list, so calling it with no IDs also skips the request.
     */
    override fun markPropsRead(vararg ids: String) = markPropsAsRead(ids.toList())

    override fun updateIDCardShow(show: Boolean) {
        val request = MobileGalleryRoomShowIdCardEditRequest()
        request.showIdCard = show
        // Only the status matters, and the rest of the result is discarded.
        checked(roomService.editGalleryRoomShowIdCard(request))
    }

    override fun loadGalleryTexts(galleryId: String): Pair<TextValue<String>, TextValue<String>> {
        val request = MobileGalleryRoomTitleAndIntroductionQueryRequest()
        request.roomId = galleryId
        val result = checked(roomService.queryGalleryRoomTitleAndIntroduction(request))
        // Loading never yields REJECTED, only APPROVING or APPROVED. A null auditing flag counts
        // as APPROVED, and a null text as an empty string.
        val titleStatus = if (result.titleInAuditing == true) ApprovalStatus.APPROVING else ApprovalStatus.APPROVED
        val introStatus = if (result.introductionInAuditing == true) ApprovalStatus.APPROVING else ApprovalStatus.APPROVED
        return Pair(TextValue(result.title ?: "", titleStatus), TextValue(result.introduction ?: "", introStatus))
    }

    override fun submitArrange(assetKeys: Array<String>): Boolean {
        val request = MobileGalleryRoomAssetListEditRequest()
        request.assetKeyList = assetKeys.toList()
        // The return is the result's bAutoShared flag, with null counting as false. A failed save
        // throws in checked rather than returning false.
        return checked(roomService.editGalleryRoomAssetList(request)).bAutoShared == true
    }

    override fun fetchPair(showcaseId: String): Pair<Int, String> {
        val request = MobileGalleryRoomUseDoubleCardRequest()
        request.showcaseId = showcaseId
        val result = checked(roomService.useDoubleCard(request))
        // A null card count becomes 0. The text prefers bonusCoefficientStr, then doubleCardStr,
        // then an empty string.
        return Pair(result.doubleCardNum ?: 0, result.bonusCoefficientStr ?: result.doubleCardStr ?: "")
    }
}
