/*
 * Turns the room detail the space's script passes on (the RPC module's answer) into the metadata a
 * MetaGallery is built from. A refused answer (status other than 10000) or one without a room is
 * no gallery and throws, so the script gets an error reply instead of an empty scene.
 */
package metadata

import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.room.MobileGalleryRoomDetailQueryResult
import com.beldanex.fans.framework.NativeResult

object MetaDataBuilder {
    @JvmStatic
    fun buildMetaData(result: MobileGalleryRoomDetailQueryResult?): MobileGalleryRoomDetailQueryResult {
        requireNotNull(result) { "no room detail" }
        require(result.bizStatusCode == NativeResult.BIZ_STATUS_CODE_SUCCESS) { "room detail refused: ${result.bizStatusCode} ${result.bizStatusMessage}" }
        requireNotNull(result.galleryRoomModel?.roomId) { "room detail without a room" }
        return result
    }
}
