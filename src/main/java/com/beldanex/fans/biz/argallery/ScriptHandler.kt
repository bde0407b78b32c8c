/*
 * The AR viewer script's "NativeMessage" module: every call is answered (as On<method>) with the
 * JSON the supplier gives at that moment, the viewer's loaded config.
 */
package com.beldanex.fans.biz.argallery

import com.alibaba.fastjson.JSONObject
import com.beldanex.siref.Module
import com.beldanex.siref.ScriptInvocation

class ScriptHandler(private val supplier: () -> JSONObject) : Module {
    override fun invoke(invocation: ScriptInvocation) {
        invocation.sendResult(supplier())
    }
}
