/*
 * Runs the resource steps one after another: info fetch, a merge or download of the package, image
 * download, install, then the H5 app update.
 */
package com.beldanex.fans.biz.uxr

internal suspend fun UxrPackageLoader.fetchResourceStep(
    type: String,
    bizId: String,
    previewId: String,
    pid: String,
    cacheKey: String
) {
    fetchInfo(type, bizId, previewId, pid)
    onCancel?.invoke()
    if (ConnectivityHelper.isEnabled()) {
        mergePackage()
    } else {
        downloadPackage()
    }
    downloadImage(cacheKey)
    installPackage()
    updateH5App()
}
