/*
 * The 3D gallery space's data: what its screens ask the back end for. Every call blocks on the
 * network, so callers run it off the main thread; a failed call throws (BusinessLogicException
 * with the back end's status, or the RPC's own error). The calls declare it, so the error passes
 * the repository's proxy as it is.
 */
package datasource

import com.beldanex.fans.biz.arrecording.CollectibleSearchOptions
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
}
