/*
 * Tells where the engine package of a pid is and which version is current.
 */
package com.beldanex.siref

interface RemoteServiceFactoryProduct {
    /** Null when the service knows no package for pid. */
    fun fetchPackage(pid: String): RemotePackage?

    /**
     * url is what the EngineDelegate fetches; verifyConfig is JSON text whose boolean "signature"
     * turns the Lua signature check on or off.
     */
    class RemotePackage(val version: String, val url: String, val verifyConfig: String = "")
}
