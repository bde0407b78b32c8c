/*
 * A suspend wrapper that calls the provider's own isInstalled member, since Kotlin picks members
 * over extensions.
 */
package com.beldanex.fans.nebula

import com.alipay.mobile.nebula.provider.H5AppProvider

private suspend fun H5AppProvider.isInstalled(appId: String, version: String): Boolean {
    return isInstalled(appId, version)
}
