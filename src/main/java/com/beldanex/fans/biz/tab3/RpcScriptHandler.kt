/*
 * The space script's "RPC" module: "queryGalleryRoomDetail" reads a room ({roomId, previewId})
 * through the GalleryRoomService facade off the main thread and answers with the result as JSON,
 * which the script then hands to the "RpcConverter" module. A refused call (status other than
 * 10000) or a failed one is answered as an error; other methods are not implemented.
 */
package com.beldanex.fans.biz.tab3

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alipay.mobile.common.rpc.RpcException
import com.beldanex.fans.util.ServiceLocator
import com.beldanex.siref.Module
import com.beldanex.siref.ScriptInvocation
import com.beldanex.fans.framework.NativeResult
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.GalleryRoomService
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.room.MobileGalleryRoomDetailQueryRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RpcScriptHandler : Module {

    override fun invoke(invocation: ScriptInvocation) {
        if (invocation.method != "queryGalleryRoomDetail") {
            invocation.sendErrorType(ScriptInvocation.Error.NOT_IMPLEMENTED)
            return
        }
        GlobalScope.launch(Dispatchers.Main) {
            val answer = withContext(Dispatchers.IO) {
                runCatching {
                    val request = JSON.parseObject(
                        invocation.data ?: "{}",
                        MobileGalleryRoomDetailQueryRequest::class.java
                    ) ?: MobileGalleryRoomDetailQueryRequest()
                    ServiceLocator.getInstance().getService(GalleryRoomService::class.java)
                        .queryGalleryRoomDetail(request)
                }
            }
            answer.onSuccess { result ->
                if (result == null || result.bizStatusCode != NativeResult.BIZ_STATUS_CODE_SUCCESS) {
                    invocation.sendError(result?.bizStatusCode ?: -1, result?.bizStatusMessage ?: "")
                } else {
                    invocation.sendResult(JSON.toJSON(result) as JSONObject)
                }
            }.onFailure { e ->
                if (e is RpcException) {
                    invocation.sendError(e.code, e.msg ?: "")
                } else {
                    invocation.sendErrorType(ScriptInvocation.Error.UNKNOWN)
                }
            }
        }
    }
}
