/*
 * Serves engine packages bundled in the app's assets: pid's package is the asset folder
 * siref/<pid> (fetched by CopyAssets), at the version "assets".
 */
package com.beldanex.siref.mock

import com.beldanex.siref.RemoteServiceFactoryProduct

class MockRemoteService : RemoteServiceFactoryProduct {
    override fun fetchPackage(pid: String): RemoteServiceFactoryProduct.RemotePackage =
        RemoteServiceFactoryProduct.RemotePackage("assets", "siref/$pid")
}
