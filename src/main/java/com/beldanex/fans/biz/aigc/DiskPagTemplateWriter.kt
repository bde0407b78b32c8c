/*
 * Serializes a template to JSON with fastjson and saves it in the key-value store, returning
 * whether the write succeeded.
 */
package com.beldanex.fans.biz.aigc

import com.alibaba.fastjson.JSON
import com.alipay.instantrun.ChangeQuickRedirect
import com.alipay.instantrun.PatchProxy
import com.beldanex.fans.biz.aigc.meta.AIGCPagTemplate
import com.beldanex.fans.util.KvStore

class DiskPagTemplateWriter(
    private val aigcPagTemplate: AIGCPagTemplate
) : () -> Boolean {

    companion object {
        @JvmField
        var 支Asm: ChangeQuickRedirect? = null
    }

    override fun invoke(): Boolean {
        val redirect = 支Asm
        if (redirect != null) {
            val patchProxyResult = PatchProxy.proxy(arrayOf(), this, redirect, false, "1530", arrayOf(), Boolean::class.javaObjectType)
            if (patchProxyResult.isSupported) {
                return patchProxyResult.result as Boolean
            }
        }
        // The whole template is written each time, replacing any earlier value under
        // AIGCPagConfigKey in the user/aigc store.
        val json = JSON.toJSONString(aigcPagTemplate)
        return KvStore.putString("user", "aigc", "AIGCPagConfigKey", json)
    }
}
