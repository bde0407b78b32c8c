/*
 * Moves AIGCRepo.progress up by one each second and publishes every value as a loading status
 * triple. Progress stops rising once it reaches AIGCRepo.doneProgress.
 */
package com.beldanex.fans.biz.aigc

import com.alipay.instantrun.ChangeQuickRedirect
import com.alipay.instantrun.PatchProxy
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

private var 支Asm: ChangeQuickRedirect? = null

/**
 * Raises the loading progress once a second, capped at the success progress, while the repo scope is active.
 */
suspend fun runTimer() {
    val redirect = 支Asm
    if (redirect != null) {
        val patchProxyResult = PatchProxy.proxy(arrayOf<Any>(Unit), null, redirect, false, "1531", arrayOf<Class<*>>(Any::class.java), Any::class.java)
        if (patchProxyResult.isSupported) {
            return
        }
    }
    // Checked before the first delay, so a missing or cancelled scope returns at once without
    // publishing anything.
    AIGCRepo.scope?.takeIf { it.isActive } ?: return
    delay(1000)

    do {
        // Clamp example: if successProgress were 90, progress 89 becomes 90 and then stays at 90
        // on every later tick.
        AIGCRepo.progress++
        if (AIGCRepo.progress > AIGCRepo.doneProgress) AIGCRepo.progress = AIGCRepo.doneProgress

        AIGCRepo.statusData.postValue(Triple("loading", AIGCRepo.progress, null))

        // The scope check follows the publish, so the last tick's status is still sent before the
        // loop breaks.
        AIGCRepo.scope?.takeIf { it.isActive } ?: break
        delay(1000)
    } while (true)

}
