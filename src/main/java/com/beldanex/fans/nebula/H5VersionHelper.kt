/*
 * Versions of an H5 offline package as the container knows them. getVersion is the version the
 * container runs for the app (its installed package), "" when it has none; getRemotePackageVersion
 * is the newest version of the package that the container has heard of (its app info), "" when it
 * has no record.
 */
package com.beldanex.fans.nebula

import com.mpaas.nebula.adapter.api.MPaaSNebula

object H5VersionHelper {

    @JvmStatic
    fun getVersion(appId: String): String =
        MPaaSNebula.getInstance().h5AppProvider?.getVersion(appId) ?: ""

    @JvmStatic
    fun getRemotePackageVersion(appId: String): String? = Util.getH5PackageVersion(appId)
}
