/*
 * Always reports no image by passing null to the given callback.
 */
package com.beldanex.fans.remas.util

import android.graphics.Bitmap

// 没有可用图片时回传 null
suspend fun save2AlbumFromCloudIdNullResult(result: (result: Bitmap?) -> Unit) {
    result(null)
}
