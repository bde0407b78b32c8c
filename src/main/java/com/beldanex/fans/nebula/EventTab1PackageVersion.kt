/*
 * Reports the locally installed tab1 home package version as a home_version tracking event. When
 * no version can be read, it flags the version as missing and sends "0" instead.
 */
package com.beldanex.fans.nebula

import com.beldanex.fans.util.logDebug
import com.beldanex.fans.util.trackEventVarargs

private suspend fun eventTab1PackageVersion() {
    var tab1PackageVersion: String = MpaasUpdatePackageManager.getTab1HomePackageVersion()
    if (tab1PackageVersion.isEmpty()) {
        logDebug(
            "MpaasUpdatePackageManager",
            "tab1 版本号获取失败，本地mpaas离线包最高版本 ${StringResolver.resolve("68687967")}"
        )
        MpaasUpdatePackageManager.setTab1VersionMissing(true)
        // Falls back to "0" so the event always carries a local_version value.
        tab1PackageVersion = "0"
    }

    logDebug(
        "MpaasUpdatePackageManager",
        "home_version 埋点，tab1离线包版本号：$tab1PackageVersion"
    )
    trackEventVarargs(
        "home_version",
        mapOf("local_version" to tab1PackageVersion)
    )
}
