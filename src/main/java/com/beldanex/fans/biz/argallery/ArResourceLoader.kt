/*
 * Loads what the 3D viewer of one collectible needs before its scene starts: the collectible's
 * detail (name and files) through the NFT asset facade, and whether this device can offer the AR
 * entry (NEArInsight's offline support check). load blocks the calling thread and throws when the
 * detail cannot be had; getConfig stays null until a load for the current ids succeeds.
 */
package com.beldanex.fans.biz.argallery

import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.framework.NativeResult
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.NftAssetService
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.model.NftAssetItem
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.request.NftAssetDetailRequest
import com.beldanex.fans.util.ServiceLocator
import com.netease.insightar.NEArInsight

class ArResourceLoader {

    /** The viewer's config: the collectible, its owner, its name and files, and the AR entry. */
    class Config(
        val nftId: String,
        val ownerUid: String,
        val title: String?,
        val items: List<NftAssetItem>,
        val enableAr: Boolean
    )

    private var nftId = ""
    private var ownerUid = ""

    @Volatile
    private var config: Config? = null

    fun setIds(nftId: String, ownerUid: String) {
        this.nftId = nftId
        this.ownerUid = ownerUid
    }

    /** Drops a config loaded for other ids. */
    fun prepare() {
        val loaded = config ?: return
        if (loaded.nftId != nftId || loaded.ownerUid != ownerUid) {
            config = null
        }
    }

    fun isReady(): Boolean = config != null

    fun getConfig(): Config? = config

    fun load(done: (Config) -> Unit) {
        val request = NftAssetDetailRequest()
        request.nftId = nftId
        val detail = ServiceLocator.get(NftAssetService::class.java).getNftAssetDetailByNftId(request)
        if (detail == null || detail.bizStatusCode != NativeResult.BIZ_STATUS_CODE_SUCCESS) {
            throw IllegalStateException("nft detail of $nftId: ${detail?.bizStatusCode} ${detail?.bizStatusMessage}")
        }
        val loaded = Config(
            nftId, ownerUid, detail.nftName ?: detail.title, detail.items.orEmpty(),
            NEArInsight.isArSupport(AppContextHolder.getContext())
        )
        config = loaded
        done(loaded)
    }
}
