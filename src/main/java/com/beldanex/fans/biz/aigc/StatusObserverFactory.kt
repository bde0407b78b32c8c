/*
 * Supplies an Observer that turns each status triple (state, progress, optional failure) into a
 * local broadcast with the action fetchAIGCResourceProgress. Receivers in the same process get the
 * state, the progress and, when present, the failure's code and message. A failure state also logs
 * an aigc_fetch_error event with the current template's id.
 */
package com.beldanex.fans.biz.aigc

import android.content.Intent
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alipay.instantrun.ChangeQuickRedirect
import com.alipay.instantrun.PatchProxy
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.biz.aigc.meta.AIGCPagTemplate
import com.beldanex.fans.util.Resource2
import com.beldanex.fans.util.logDebug
import com.mpaas.mas.adapter.api.MPLogger

object StatusObserverFactory : () -> Observer<Triple<String, Int, Resource2.Failure<*>?>> {

    @JvmField
    var 支Asm: ChangeQuickRedirect? = null

    override fun invoke(): Observer<Triple<String, Int, Resource2.Failure<*>?>> {
        return Observer<Triple<String, Int, Resource2.Failure<*>?>> { status ->
            val redirect = 支Asm
            // When a redirect reports support, it replaces the whole handler, so no broadcast is
            // sent.
            if (redirect != null && PatchProxy.proxy(arrayOf(status), null, redirect, true, "1529", arrayOf(Triple::class.java), Void.TYPE).isSupported) {
                return@Observer
            }
            val intent = Intent()
            intent.action = "fetchAIGCResourceProgress"
            intent.putExtra("status", status.first)
            // Progress is put as a String, so receivers must read it with getStringExtra rather
            // than as an int.
            intent.putExtra("progress", status.second.toString())
            status.third?.let {
                intent.putExtra("bizStatusCode", it.code)
                intent.putExtra("bizStatusMessage", it.message)
            }
            logDebug("AIGCRepo", "${status.first} ${status.second} ${status.third}")

            if (status.first == "failure") {
                val template: AIGCPagTemplate? = AIGCRepo.aigcPagTemplate
                // With no current template the event still fires, using an empty id.
                val aigcInitId = template?.aigcInitId ?: ""
                MPLogger.event("aigc_fetch_error", mapOf("aigcInitId" to aigcInitId, "progress" to AIGCRepo.progress.toString()))
            }

            // The application context comes from AppContextHolder, so sending does not depend on
            // any screen being alive.
            val localBroadcastManager = LocalBroadcastManager.getInstance(AppContextHolder.getContext())
            localBroadcastManager.sendBroadcast(intent)
        }
    }
}
