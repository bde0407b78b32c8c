/*
 * Where the AR capture engine gets its packages: the app has no engine package server, so the
 * package of a scene is the one bundled in the app's assets (siref/<pid>) and is copied from
 * there.
 */
package com.beldanex.fans.biz.tab3

import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.siref.EngineDelegate
import com.beldanex.siref.RemoteServiceFactoryProduct
import com.beldanex.siref.mock.CopyAssets
import com.beldanex.siref.mock.MockRemoteService

class ArServiceProvider {
    fun createEngineDelegate(): EngineDelegate = CopyAssets(AppContextHolder.getContext())

    fun createRemoteServiceFactory(): RemoteServiceFactoryProduct = MockRemoteService()
}
