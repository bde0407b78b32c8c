/*
 * Reports that a package version needs downloading only when it is neither installed nor
 * available.
 */
package com.beldanex.fans.nebula

import com.alipay.mobile.nebula.provider.H5AppProvider

private suspend fun H5AppProvider.isNeedDownload(appId: String, version: String): Boolean {
    if (isInstalled(appId, version)) return false

    val isAvailable = isAvailable(appId, version)
    if (isAvailable) return false

    return true
}
