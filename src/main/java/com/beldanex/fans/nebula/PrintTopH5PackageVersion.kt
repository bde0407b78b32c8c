/*
 * Logs the session id and version of the H5 page in the topmost activity. It does nothing when
 * that activity or its fragment is not an H5 one.
 */
package com.beldanex.fans.nebula

import com.alipay.mobile.nebulacore.ui.H5Activity
import com.alipay.mobile.nebulacore.ui.H5Fragment
import com.beldanex.fans.basic.ActivityStackManager
import com.beldanex.fans.util.logDebug

private suspend fun printTopH5PackageVersion() {
    // Any failed cast or lookup is swallowed here, so the log line is simply skipped.
    kotlin.runCatching {
        val topH5Activity = ActivityStackManager.getInstance()
            .getTopActivity() as? H5Activity

        (topH5Activity?.currentFragment as? H5Fragment)
            ?.h5Page?.session?.params?.let {
                val version = it.get("version") as String
                val sessionId = it.get("sessionId") as String
                logDebug(
                    "TopH5", "sessionId: $sessionId, version: $version"
                )
            }
    }
}
