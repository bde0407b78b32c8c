/*
 * Reports null to the result listener first, then fetches the room detail and reports it to the
 * same listener.
 */
package com.beldanex.fans.biz.uxr

import com.beldanex.fans.util.logDebug

internal suspend fun UxrPackageLoader.fetchDetailStep(
    type: String,
    bizId: String,
    previewId: String
) {
    onResult?.invoke(null)
    logDebug("-uxr-", "UxrRoomDetailRepo start")
    val detail = UxrRoomDetailRepo(context, type, bizId, previewId).fetchDetail()
    onResult?.invoke(detail)
}
