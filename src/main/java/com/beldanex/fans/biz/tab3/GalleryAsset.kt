/*
 * One decoration the user owns (a space, floor, wallpaper, pedestal skin, ornament or medal) as the
 * decoration panel shows it: its id, kind, name, thumbnail and model resource, whether it is new,
 * where its download stands and, for ornaments, its type, placement status, transform and the JSON
 * the scene takes. load() downloads the model and reports state and progress to the registered
 * callback on the main thread.
 */
package com.beldanex.fans.biz.tab3

import android.os.Handler
import android.os.Looper

class GalleryAsset(
    val id: String,
    val kind: GalleryAssetKind,
    val name: String,
    val thumbnailUrl: String,
    val resource: AssetResource,
    val ornamentJson: String
) {
    enum class OrnamentStatus {
        AVAILABLE, UNAVAILABLE, WITHOUT_WALL
    }

    /** Cells and screens that follow this asset's download. */
    interface AssetCallback {
        fun onStateChanged(status: GalleryState) {}
        fun onLoadProgress(progress: Int) {}
        fun onProgress(completed: Int) {
            onLoadProgress(completed)
        }
        fun onItemDownloaded(index: Int) {}
    }

    @get:JvmName("isNewFlag")
    var isNew: Boolean = false

    var state: GalleryState = if (resource.url.isNotEmpty() && resource.isDownloadedSafe()) GalleryState.DOWNLOAD_SUCCEEDED else GalleryState.NORMAL
        private set

    /** The room's decorationType of an ornament; null for the other kinds. */
    var decorationType: String? = null
    val ornamentType: String?
        get() = decorationType

    var ornamentStatus: OrnamentStatus = OrnamentStatus.AVAILABLE
    var position: List<Float>? = null
    var scale: List<Float>? = null
    var rotation: List<Float>? = null

    val identifier: String
        get() = id

    private var callback: AssetCallback? = null

    @Volatile
    private var loading = false

    fun assetId(): String = id
    fun title(): String = name
    fun thumbnailUrl(): String = thumbnailUrl
    fun isNew(): Boolean = isNew
    fun downloadState(): GalleryState = state
    fun ornamentStatus(): OrnamentStatus = ornamentStatus
    fun callback(): AssetCallback? = callback

    fun setCallback(callback: AssetCallback?) {
        this.callback = callback
    }

    /** A cell binding the asset takes over its callbacks from the cell bound before. */
    fun registerCallback(callback: AssetCallback) {
        this.callback = callback
    }

    /**
     * Downloads the model resource, blocking; on failure the state becomes DOWNLOAD_FAILED and the
     * error is thrown on. Called on the main thread, the download runs on a thread of its own and
     * only the callback tells how it went.
     */
    fun load() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Thread({ runCatching { load() } }, "gallery-asset-$id").start()
            return
        }
        if (state == GalleryState.DOWNLOAD_SUCCEEDED && resource.isDownloadedSafe()) {
            changeState(GalleryState.DOWNLOAD_SUCCEEDED)
            return
        }
        loading = true
        changeState(GalleryState.DOWNLOADING)
        try {
            resource.download { progress -> post { callback?.onProgress(progress) } }
            changeState(GalleryState.DOWNLOAD_SUCCEEDED)
        } catch (e: Exception) {
            changeState(GalleryState.DOWNLOAD_FAILED)
            throw e
        } finally {
            loading = false
        }
    }

    fun cancelLoad() {
        if (loading) resource.cancel()
    }

    private fun changeState(newState: GalleryState) {
        state = newState
        post { callback?.onStateChanged(newState) }
    }

    private fun post(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) action() else Handler(Looper.getMainLooper()).post(action)
    }

    override fun toString(): String = "GalleryAsset(id=$id, kind=$kind, name=$name, state=$state)"

    companion object {
        /** An asset of the room's decoration models (room detail, decoration pages, scene lists). */
        fun of(
            kind: GalleryAssetKind,
            id: String?,
            name: String?,
            thumbnailUrl: String?,
            fileId: String?,
            url: String?,
            md5: String?,
            ornamentJson: String = ""
        ): GalleryAsset = GalleryAsset(
            id.orEmpty(), kind, name.orEmpty(), thumbnailUrl.orEmpty(),
            AssetResource(fileId.orEmpty(), url.orEmpty(), md5.orEmpty()), ornamentJson
        )
    }
}

private fun AssetResource.isDownloadedSafe(): Boolean = runCatching { isDownloaded() }.getOrDefault(false)
