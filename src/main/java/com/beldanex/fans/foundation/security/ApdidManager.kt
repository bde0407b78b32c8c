/*
 * Keeps a device token used as the logging client id, with cached values read from key-value
 * storage. refreshApdId either applies the cached token to the log context or calls
 * requestAllTokens, which asks for tokens for two app names through requestToken. Each app name is
 * requested at most once per process. The callback sets the client id and writes the returned
 * value to storage.
 */
package com.beldanex.fans.foundation.security

import com.alipay.mobile.common.logging.api.LoggerFactory
import com.beldanex.fans.util.ConfigUtil
import com.beldanex.fans.foundation.storage.KvStorage
import token.MessageCallback

object ApdidManager {
    @Volatile private var beldanexTokenRequested = false
    @Volatile private var zorroTokenRequested = false

    /**
     * Storage is read on first access only, so later putString calls in requestToken do not change
     * what apdId returns.
     */
    private val apdIdValue = lazy { KvStorage.getInstance().getString("APDID_TOKEN") }

    private val apdIdWalletValue = lazy { KvStorage.getInstance().getString("APDID_TOKEN_WALLET") }

    val apdId: String? get() = apdIdValue.value

    val apdIdWallet: String? get() = apdIdWalletValue.value

    fun refreshApdId() {
        val logContext = LoggerFactory.getLogContext()
        // A hit needs both a non-empty cached token and a log context to put it in.
        val cacheHit = apdId.isNullOrEmpty().not() && logContext != null
        if (cacheHit) {
            logContext.setClientId(apdId)
        }

        // The cached token is reused unless the optimization is switched off.
        val killswitch = ConfigUtil.getConfig("apdId_optimized_enable", "true")
        // Tokens are requested when the cache missed, when there is no log context, or when the
        // config value is exactly "false".
        if (!cacheHit || killswitch == "false") {
            requestAllTokens()
        }
    }

    fun requestToken(appName: String) {
        if (appName == "zorro_beldanex") {
            // The flag is set before the request, so a repeat call returns early even while the
            // first request is still pending.
            if (zorroTokenRequested) return
            zorroTokenRequested = true
        } else {
            if (beldanexTokenRequested) return
            beldanexTokenRequested = true
        }

        MessageCallback.requestToken(appName) { success, result, error ->
            val ctx = LoggerFactory.getLogContext()

            if (ctx != null) {
                val token = result.apdidToken
                if (token != null) {
                    ctx.setClientId(token)

                    // zorro_beldanex maps to APDID_TOKEN, the key apdId reads; every other app name
                    // maps to APDID_TOKEN_WALLET.
                    val cacheKey = when (appName) {
                        "zorro_beldanex" -> "APDID_TOKEN"
                        else -> "APDID_TOKEN_WALLET"
                    }

                    val storage = KvStorage.getInstance()
                    storage.putString(cacheKey, token)
                }
            }
        }
    }

    fun requestAllTokens() {
        this.requestToken("zorro_beldanex")
        this.requestToken("beldanex_android")
    }
}
