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
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.room.MobileGalleryRoomAssetPageQueryRequest
import model.TextValue

class RepositoryImpl : Repository {

    private val roomService: GalleryRoomService
        get() = ServiceLocator.getInstance().getService(GalleryRoomService::class.java)

    private fun <R : MobileBaseResult> checked(result: R?): R {
        if (result == null || result.bizStatusCode == null || result.bizStatusCode != 10000) {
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
        val isTitle = title != null
        val status = when {
            result.editSuccess == false -> ApprovalStatus.REJECTED
            (if (isTitle) result.titleInAuditing else result.introductionInAuditing) == true -> ApprovalStatus.APPROVING
            else -> ApprovalStatus.APPROVED
        }
        val saved = (if (isTitle) result.title ?: title else result.introduction ?: introduction) ?: ""
        return Triple(TextValue(saved, status), result.toastTitle, result.toastText)
    }

    override fun queryCollectibles(options: CollectibleSearchOptions?, pageNum: Int, pageSize: Int): Pair<CollectiblePage, Int?> {
        val request = MobileGalleryRoomAssetPageQueryRequest()
        request.pageNum = pageNum
        request.pageSize = pageSize
        request.searchSource = "BIZ_SPACE"
        request.searchText = options?.keyword
        request.skuType = options?.sku
        request.receiveTimeYear = options?.time
        request.skuUserPartner = options?.from
        val result = checked(roomService.searchGalleryRoomAssetList(request))
        return Pair(CollectiblePage(result.assetList ?: emptyList(), result.hasNext == true, pageNum), result.currentGalleryMaxAssetNum)
    }
}
