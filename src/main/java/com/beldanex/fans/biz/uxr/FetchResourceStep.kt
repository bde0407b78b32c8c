/*
 * Runs the resource steps one after another: info fetch, a merge or download of the package, image
 * download, install, then the H5 app update. A load cancelled by the end of the info fetch tells
 * onCancel and runs no further step.
 */
package com.beldanex.fans.biz.uxr

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.isActive

internal suspend fun UxrPackageLoader.fetchResourceStep(
    type: String,
    bizId: String,
    previewId: String,
    pid: String,
    cacheKey: String
) {
    fetchInfo(type, bizId, previewId, pid)
    if (!coroutineContext.isActive) {
        onCancel?.invoke()
        return
    }
    if (ConnectivityHelper.isEnabled()) {
        mergePackage()
    } else {
        downloadPackage()
    }
    downloadImage(cacheKey)
    installPackage()
    updateH5App()
}
