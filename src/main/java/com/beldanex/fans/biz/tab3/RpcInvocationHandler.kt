/*
 * Serves the "queryGalleryRoomDetail" script call. It parses the invocation data as a gallery room
 * detail result, builds metadata and a MetaGallery from it, caches the gallery, and passes the
 * returned JSON to the engine script. Parsing and building run on the IO dispatcher and the engine
 * call runs on Main, all inside the fragment's lifecycle scope. InvocationErrorHandler reports any
 * thrown exception on the invocation. The fragment registers it as the "RpcConverter" module, by
 * that name.
 */
package com.beldanex.fans.biz.tab3

import androidx.lifecycle.lifecycleScope
import com.alibaba.fastjson.JSON
import com.beldanex.siref.Module
import com.beldanex.siref.ScriptInvocation
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.room.MobileGalleryRoomDetailQueryResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import metadata.MetaDataBuilder

typealias RpcConverter = RpcInvocationHandler

class RpcInvocationHandler(
    private val fragment: FansEngineFragment
) : Module {
    override fun invoke(invocation: ScriptInvocation) {
        // Other method names are ignored and get no reply.
        if (invocation.method == "queryGalleryRoomDetail") {
            fragment.lifecycleScope.launch(InvocationErrorHandler(invocation)) {
                val result = withContext(Dispatchers.IO) {
                    //RPC返回的结果是核心dto对象: MobileGalleryRoomDetailQueryResult
                    val result = JSON.parseObject(
                        invocation.data,
                        MobileGalleryRoomDetailQueryResult::class.java
                    )
                    DecorationTypeMapper.update(result.ornamentTypeList, result.maxSpaceOrnamentSize)
                    //结果转化为Gallery存储元数据
                    val metaData = MetaDataBuilder.buildMetaData(result)
                    //构建默认的Gallery对象, 初始化元数据
                    val gallery = MetaGallery(result.galleryRoomModel.roomId).also {
                        it.metaData = metaData
                        it.init()
                    }
                    //返回json结果
                    Utils.GalleryConverter.cacheGallery(gallery)
                }
                // If parsing or building throws, this step is skipped, and the engine gets only
                // the error reply, not OnLoadGallery.
                withContext(Dispatchers.Main) {
                    fragment.invokeEngineScript(
                        "NativeMessageManager",
                        "OnLoadGallery",
                        result.toJSONString()
                    )
                }
            }
        }
    }
}
