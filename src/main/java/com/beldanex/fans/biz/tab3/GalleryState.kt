/*
 * Where a gallery asset's cell stands: shown, chosen, or its resources downloading, downloaded or
 * failed.
 */
package com.beldanex.fans.biz.tab3

enum class GalleryState {
    NORMAL, SELECTED, DOWNLOADING, DOWNLOAD_SUCCEEDED, DOWNLOAD_FAILED
}
