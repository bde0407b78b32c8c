/*
 * Holds one call from the engine script (type, method name, payload) plus a callback that carries
 * replies back. sendResult and sendError wrap a reply in an envelope for
 * LuaManager.OnNativeMessage naming NativeMessageManager and the method prefixed with On, so
 * method GetX answers as OnGetX.
 */
package com.beldanex.siref

import com.alibaba.fastjson.JSONObject

data class ScriptInvocation(
    val type: String?,
    val method: String,
    val data: String?,
    val sendMsgToEngine: ((className: String, method: String, data: String) -> Unit)?
) {

    /**
     * Each constant overrides message; code is what reaches the engine as errorCode.
     */
    enum class Error(val code: Int) {
        NOT_IMPLEMENTED(1) {
            override val message: String
                get() = "脚本未实现"
        },
        NO_PERMISSION(2) {
            override val message: String
                get() = "没有权限"
        },
        ILLEGAL_ARGUMENT(3) {
            override val message: String
                get() = "无效的参数"
        },
        USER_CANCELED(4) {
            override val message: String
                get() = "用户取消"
        },
        UNKNOWN(10) {
            override val message: String
                get() = "未知错误"
        }
        ;

        abstract val message: String;
    }

    fun sendError(code: Int, message: String) {
        val result = JSONObject()
        result.put("type", "NativeMessageManager")
        result.put("method", "On$method")
        val errorData = JSONObject()
        errorData.put("errorCode", code)
        errorData.put("errorMessage", message)
        // A null type is written as the text null by the string template.
        errorData.put("originalType", "$type")
        // data carries the error object serialized to a string, so the envelope nests JSON as
        // text.
        result.put("data", errorData.toString())
        val jsonStr = result.toString()
        LogHub.logger.log("Unity", "setError=$jsonStr")
        // With a null callback the reply is only logged.
        this.sendMsgToEngine?.invoke("LuaManager", "OnNativeMessage", jsonStr)
    }

    fun sendErrorType(error: Error) {
        sendError(error.code, error.message)
    }

    fun sendResult(result: JSONObject) {
        val newResult = JSONObject()
        newResult.put("type", "NativeMessageManager")
        newResult.put("method", "On$method")
        // This adds originalType to the caller's own object before serializing it.
        result.put("originalType", "$type")
        newResult.put("data", result.toString())
        val jsonStr = newResult.toString()
        LogHub.logger.log("Unity", "setResult=$jsonStr")
        this.sendMsgToEngine?.invoke("LuaManager", "OnNativeMessage", jsonStr)
    }

}
