/*
 * Helpers for AIGC media the app saves: a saved video is bound to the content it was generated
 * for by writing the content id into the file's XMP metadata.
 */
package com.beldanex.fans.remas.util

import androidx.annotation.WorkerThread

object ImageKtUtils {
    private const val CONTENT_ID_TAG = "contentId"

    /**
     * An empty content id binds nothing.
     */
    @JvmStatic
    @WorkerThread
    fun bindContentId(path: String, contentId: String?) {
        if (contentId.isNullOrEmpty()) return
        MediaMetaDataUtils.writeVideoXmp(path, CONTENT_ID_TAG, contentId)
    }
}
