/*
 * The decorations of one kind the user owns, loaded page by page from the repository: the assets
 * loaded so far, whether more pages follow, which one is selected and whether a load runs. The
 * decoration tabs read it; loadNextPage() appends the next page, reload() starts again at page 1.
 */
package com.beldanex.fans.biz.tab3

import com.alibaba.fastjson.JSON
import com.beldanex.fans.biz.tab3.dal.RepositoryFactory
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.equip.MobileDecorationDetail

open class GalleryAssetCollection(val kind: GalleryAssetKind, protected val provider: DataProvider? = null) {

    @Volatile
    private var loaded: ArrayList<GalleryAsset> = ArrayList()

    /** The assets the grid shows. */
    open val assets: ArrayList<GalleryAsset>
        get() = loaded

    /** Before the first page nothing is known, so more is assumed. */
    @Volatile
    protected var more = true

    @Volatile
    private var nextPage = 1

    @Volatile
    var isLoading = false
        private set

    var selectedId: String? = null
        private set

    open fun hasMore(): Boolean = more

    fun items(): List<GalleryAsset> = assets

    fun select(id: String) {
        selectedId = id
    }

    fun setLoading(loading: Boolean) {
        isLoading = loading
    }

    /** Loading is over; the grid keeps what it has. */
    open fun finish() {
        isLoading = false
    }

    /** Loading is over and more pages are there to be had. */
    open fun showMore() {
        isLoading = false
        more = true
    }

    /** Appends the next page (blocking, off the main thread); nothing when no more pages follow. */
    @Synchronized
    open fun loadNextPage() {
        if (!more) return
        val page = RepositoryFactory.repository.queryDecorations(decorationTypeOf(kind), nextPage, PAGE_SIZE, provider?.previewId)
        val list = page.decorationInfoList.orEmpty().mapNotNull { assetOf(it) }
        val next = ArrayList(loaded)
        list.forEach { asset -> if (next.none { it.id == asset.id }) next.add(asset) }
        loaded = next
        more = page.hasNext == true
        nextPage++
    }

    fun loadMore() = loadNextPage()

    /** Forgets what was loaded, so the next look loads page 1 again. */
    @Synchronized
    open fun invalidate() {
        loaded = ArrayList()
        nextPage = 1
        more = true
    }

    /** Drops what was loaded and loads page 1 again. */
    @Synchronized
    open fun reload() {
        invalidate()
        loadNextPage()
    }

    private fun assetOf(detail: MobileDecorationDetail): GalleryAsset? {
        val model = detail.decorationModel ?: return null
        val id = model.decorationUniqueId ?: model.decorationId ?: return null
        return GalleryAsset.of(kind, id, model.decorationName, model.thumbnailUrl, model.modelFileId, model.originalUrl,
            model.modelMd5, if (kind == GalleryAssetKind.ORNAMENT) JSON.toJSONString(model) else "").apply {
            isNew = detail.isNew == true
            decorationType = model.decorationType
        }
    }

    companion object {
        const val PAGE_SIZE = 20

        /** The decoration type the back end files a kind under (pedestal skins are showcases, medals POAPs). */
        fun decorationTypeOf(kind: GalleryAssetKind): String = when (kind) {
            GalleryAssetKind.PEDESTAL -> "SHOWCASE"
            GalleryAssetKind.MEDAL -> "POAP"
            else -> kind.name
        }
    }
}
