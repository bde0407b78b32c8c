/*
 * Passes AIGCRepo.statusObserver to statusData.observeForever unless a set redirect reports that
 * it handled the call. In that case nothing is passed.
 */
package com.beldanex.fans.biz.aigc

import com.alipay.instantrun.ChangeQuickRedirect
import com.alipay.instantrun.PatchProxy

private var 支Asm: ChangeQuickRedirect? = null

suspend fun runTimerAndObserve() {
    val redirect = 支Asm
    if (redirect != null) {
        val patchProxyResult = PatchProxy.proxy(arrayOf<Any>(Unit), null, redirect, false, "1534", arrayOf<Class<*>>(Any::class.java), Any::class.java)
        if (patchProxyResult.isSupported) {
            return
        }
    }
    AIGCRepo.statusData.observeForever(AIGCRepo.statusObserver)
}
