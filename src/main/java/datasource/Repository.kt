/*
 * The 3D gallery space's data: what its screens ask the back end for. Every call blocks on the
 * network, so callers run it off the main thread; a failed call throws (BusinessLogicException
 * with the back end's status, or the RPC's own error). The calls declare it, so the error passes
 * the repository's proxy as it is.
 */
package datasource

import com.beldanex.fans.biz.arrecording.CollectibleSearchOptions
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.equip.MobileOrnamentPageRequest
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.equip.MobileBatchQueryUserOrnamentListResponse
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.equip.MobileDecorationPageInfo
import model.TextValue

interface Repository {
    /**
     * Saves a new title or introduction of the user's gallery (the other one is null). Gives the
     * saved text with its review state, and the title and text of the notice to show about it.
     */
    @Throws(Exception::class)
    fun updateGalleryIntroduce(title: String?, introduction: String?): Triple<TextValue<String>, String?, String?>

    /**
     * A page of the user's collectibles that can go into the gallery, filtered by the options
     * (none: all of them), with how many the gallery can show at most (null when not told).
     */
    @Throws(Exception::class)
    fun queryCollectibles(options: CollectibleSearchOptions?, pageNum: Int, pageSize: Int): Pair<CollectiblePage, Int?>

    /**
     * One page of the user's decorations of one type (SPACE, FLOOR, WALLPAPER, SHOWCASE, POAP),
     * for the gallery being previewed when previewId is set.
     */
    @Throws(Exception::class)
    fun queryDecorations(decorationType: String, pageNum: Int, pageSize: Int, previewId: String?): MobileDecorationPageInfo

    /** Pages of the user's ornaments, one per type asked, for the given space. */
    @Throws(Exception::class)
    fun queryOrnaments(pages: List<MobileOrnamentPageRequest>, spaceId: String?, previewId: String?): MobileBatchQueryUserOrnamentListResponse

    /** Clears the NEW mark of the given decorations. */
    @Throws(Exception::class)
    fun markPropsAsRead(ids: List<String>)

    @Throws(Exception::class)
    fun markPropsRead(vararg ids: String)

    /** Shows or hides the owner's ID card in the gallery. */
    @Throws(Exception::class)
    fun updateIDCardShow(show: Boolean)

    /** The gallery's title and introduction with their review state. */
    @Throws(Exception::class)
    fun loadGalleryTexts(galleryId: String): Pair<TextValue<String>, TextValue<String>>

    /** Puts the picked collectibles (by key, in order) into the gallery. */
    @Throws(Exception::class)
    fun submitArrange(assetKeys: Array<String>): Boolean

    /** Uses a double-heat card on a showcase: the cards left and the showcase's new bonus text. */
    @Throws(Exception::class)
    fun fetchPair(showcaseId: String): Pair<Int, String>
}
