/*
 * The user's ornaments, grouped and paged per ornament type for the space being decorated: each
 * type's list, its label and count, whether it has more pages, which type's sub-tab shows, the
 * ornament to open on, the ornaments placed in a newly chosen space, and whether the scene lets a
 * type be placed where the camera stands.
 */
package com.beldanex.fans.biz.tab3

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.beldanex.fans.biz.tab3.dal.RepositoryFactory
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.equip.MobileDecorationOrnamentModel
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.equip.MobileOrnamentDetail
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.equip.MobileOrnamentPageRequest
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.equip.MobileBatchQueryUserOrnamentListResponse

class GalleryOrnamentAssetCollection(provider: DataProvider? = null) :
    GalleryAssetCollection(GalleryAssetKind.ORNAMENT, provider) {

    /** Loaded ornaments per decoration type, in the order of the room's types. */
    val ornamentsByType: LinkedHashMap<String, ArrayList<GalleryAsset>> = LinkedHashMap()
    val assetMap: Map<String, ArrayList<GalleryAsset>>
        get() = ornamentsByType

    /** Per type: its label and how many of it the user owns. */
    val typeInfo: LinkedHashMap<String, Pair<String, Int>> = LinkedHashMap()
    val hasMoreByType: MutableMap<String, Boolean> = HashMap()
    private val nextPageByType: MutableMap<String, Int> = HashMap()
    private val placeStatus: MutableMap<String, GalleryAsset.OrnamentStatus> = HashMap()

    /** The type whose sub-tab shows. */
    var currentType: String = ""

    /** The ornament the panel opens on (from the backpack); it goes first in its type's list. */
    var focusedAsset: GalleryAsset? = null

    /** The space whose ornaments were last grouped, and the space the user picked since. */
    var spaceId: String = ""
    var selectedSpaceId: String? = null

    private var decorated: List<JSONObject> = emptyList()
    private var selectedText = ""

    override val assets: ArrayList<GalleryAsset>
        get() = ornamentsByType[currentType] ?: ArrayList()

    override fun hasMore(): Boolean = hasMoreByType[currentType] == true

    fun assetsByType(): Map<String, ArrayList<GalleryAsset>> = ornamentsByType

    fun spaceId(): String = spaceId

    /** The ornaments placed in the space the last reload was for, as the scene takes them. */
    fun decoratedOrnaments(): List<JSONObject> = decorated

    fun setSelectedText(text: String) {
        selectedText = text
    }

    fun selectedText(): String = selectedText

    /** Every loaded ornament of every type. */
    fun ornamentItems(): List<GalleryAsset> = ornamentsByType.values.flatten()

    override fun showMore() {
        super.showMore()
        if (currentType.isNotEmpty()) hasMoreByType[currentType] = true
    }

    private fun querySpaceId(): String? =
        selectedSpaceId ?: spaceId.ifEmpty { null } ?: provider?.gallery?.space?.id

    private fun types(): List<String> = provider?.ornamentTypes ?: DecorationTypeMapper.decorationTypes()

    /** Page 1 of every ornament type for the chosen space; the groups, counts and placed list start over. */
    @Synchronized
    override fun reload() {
        val types = types()
        val response = RepositoryFactory.repository.queryOrnaments(
            types.map { page(it, 1) }, querySpaceId(), provider?.previewId
        )
        ornamentsByType.clear()
        hasMoreByType.clear()
        nextPageByType.clear()
        typeInfo.clear()
        types.forEach {
            ornamentsByType[it] = ArrayList()
            hasMoreByType[it] = true
            nextPageByType[it] = 1
        }
        response.ornamentQuantityList.orEmpty().forEach {
            val type = DecorationTypeMapper.toDecorationType(it.ornamentType ?: return@forEach)
            typeInfo[type] = Pair(it.ornamentTypeName.orEmpty(), it.ornamentQuantity ?: 0)
        }
        decorated = response.decoratedOrnamentList.orEmpty()
        merge(response)
        if (currentType.isEmpty() || !ornamentsByType.containsKey(currentType)) currentType = types.firstOrNull().orEmpty()
        moveFocusedAssetToFront()
    }

    @Synchronized
    override fun invalidate() {
        super.invalidate()
        ornamentsByType.clear()
        hasMoreByType.clear()
        nextPageByType.clear()
    }

    override fun loadNextPage() {
        loadMore(currentType)
    }

    /** Appends the next page of one type; nothing when that type has no more pages. */
    @Synchronized
    fun loadMore(ornamentType: String) {
        if (ornamentType.isEmpty() || hasMoreByType[ornamentType] == false) return
        val pageNum = nextPageByType[ornamentType] ?: 1
        val response = RepositoryFactory.repository.queryOrnaments(listOf(page(ornamentType, pageNum)), querySpaceId(), provider?.previewId)
        if (!ornamentsByType.containsKey(ornamentType)) ornamentsByType[ornamentType] = ArrayList()
        if (response.ornamentInfoMap.orEmpty().keys.none { DecorationTypeMapper.toDecorationType(it) == ornamentType }) {
            hasMoreByType[ornamentType] = false
        }
        merge(response)
    }

    private fun page(type: String, pageNum: Int) = MobileOrnamentPageRequest().also {
        it.ornamentType = DecorationTypeMapper.toOrnamentType(type)
        it.pageNum = pageNum
        it.pageSize = PAGE_SIZE
    }

    private fun merge(response: MobileBatchQueryUserOrnamentListResponse) {
        response.ornamentInfoMap.orEmpty().forEach { (key, pageInfo) ->
            val type = DecorationTypeMapper.toDecorationType(key)
            val list = ornamentsByType.getOrPut(type) { ArrayList() }
            pageInfo.ornamentInfoList.orEmpty().mapNotNull { assetOf(type, it) }.forEach { asset ->
                if (list.none { it.id == asset.id }) list.add(asset)
            }
            hasMoreByType[type] = pageInfo.hasNext == true
            nextPageByType[type] = (nextPageByType[type] ?: 1) + 1
        }
    }

    private fun assetOf(type: String, detail: MobileOrnamentDetail): GalleryAsset? {
        val model = detail.decorationBaseInfo ?: return null
        val id = model.decorationUniqueId ?: return null
        if (model.decorationType == null) model.decorationType = type
        return GalleryAsset.of(GalleryAssetKind.ORNAMENT, id, model.decorationName, model.thumbnailUrl, model.modelFileId,
            model.originalUrl, model.modelMd5, JSON.toJSONString(model)).apply {
            isNew = detail.hasNewFlag == true
            decorationType = model.decorationType
            position = model.position
            scale = model.scale
            rotation = model.rotation
            ornamentStatus = placeStatus[type] ?: GalleryAsset.OrnamentStatus.AVAILABLE
        }
    }

    /** The focused ornament goes first in its type's list (added there when not loaded yet). */
    fun moveFocusedAssetToFront() {
        val focused = focusedAsset ?: return
        val list = ornamentsByType[focused.ornamentType ?: return] ?: return
        val index = list.indexOfFirst { it.id == focused.id }
        val asset = if (index >= 0) list.removeAt(index) else focused
        list.add(0, asset)
    }

    /**
     * Regroups by the room's types and takes the scene's list of placed ornaments (a JSON array of
     * ornament models) in: a loaded ornament gets its new transform, one not loaded yet joins its
     * type's list.
     */
    fun updateOrnaments(types: List<String>, param: String?) {
        types.forEach { ornamentsByType.getOrPut(it) { ArrayList() } }
        val models = param?.let { runCatching { JSON.parseArray(it, MobileDecorationOrnamentModel::class.java) }.getOrNull() }
            ?: return
        models.forEach { model ->
            val type = model.decorationType ?: return@forEach
            val list = ornamentsByType.getOrPut(type) { ArrayList() }
            val loaded = list.firstOrNull { it.id == model.decorationUniqueId }
            if (loaded != null) {
                loaded.position = model.position
                loaded.scale = model.scale
                loaded.rotation = model.rotation
            } else if (model.decorationUniqueId != null) {
                list.add(MetaGallery.ornamentOf(model))
            }
        }
    }

    /** Whether the scene lets ornaments of a type be placed; every loaded one of that type follows. */
    fun setPlaceStatus(type: String, status: GalleryAsset.OrnamentStatus) {
        placeStatus[type] = status
        ornamentsByType[type]?.forEach { it.ornamentStatus = status }
    }

    fun setPlaceStatusForAll(status: GalleryAsset.OrnamentStatus) {
        (types() + ornamentsByType.keys).distinct().forEach { setPlaceStatus(it, status) }
    }
}
