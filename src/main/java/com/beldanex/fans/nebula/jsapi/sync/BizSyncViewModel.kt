/*
 * Forwards FansSync messages to an H5 page. registerSync registers a biz with FansSync, and each
 * delivered message is parsed as JSON and sent to the web as an event named syncMessage_ plus the
 * biz name. Bizzes registered with remember set are unregistered when the ViewModel is cleared.
 */
package com.beldanex.fans.nebula.jsapi.sync

import androidx.lifecycle.ViewModel
import com.alibaba.fastjson.JSON
import com.alipay.mobile.h5container.api.H5Bridge
import com.beldanex.fans.foundation.sync.FansSync
import com.beldanex.fans.foundation.sync.SyncMessage2

class BizSyncViewModel: ViewModel() {
    val messagePrefix = "syncMessage_"
    val registeredBizNames = ArrayList<String>()

    override fun onCleared() {
        super.onCleared()

        registeredBizNames.forEach {
            FansSync.getInstance().unregisterBiz(it)
        }
    }

    fun registerSync(biz: String, remember: Boolean, bridge: H5Bridge?) {
        if (remember) {
            registeredBizNames.add(biz)
        }
        FansSync.getInstance().registerBiz(biz) { message ->
            sendSyncMessage(bridge, message)
            true
        }
    }

    fun sendSyncMessage(bridge: H5Bridge?, message: SyncMessage2) {
        // With a null bridge nothing is sent, and message data that fails to parse is dropped
        // without error.
        bridge?.runCatching {
            val messageBody = JSON.parseObject(message.data)

            sendDataWarpToWeb("$messagePrefix${message.biz}", messageBody, null)
        }
    }

    fun unregisterSync(biz: String) {
        FansSync.getInstance().unregisterBiz(biz)
        if (registeredBizNames.contains(biz)) {
            registeredBizNames.remove(biz)
        }
    }
}
