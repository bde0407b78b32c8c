/*
 * Gates startup optimisations on remote config flags and runs them. init warms the HTTP DNS client
 * when the feeds optimisation is on, and pre-builds the main H5 page parameters when
 * content-package-ahead is on; both run on background coroutines. preloadHomePage separately
 * starts the feeds prefetch unless Monitor.disabled is set. resolveOperation is asked per
 * operation type and returns empty for queryFeeds while that optimisation is on. Every method
 * first offers its call to PatchProxy via 支Asm and returns the proxy's result when it reports the
 * call supported.
 */
package com.beldanex.fans.preload

import android.content.Context
import android.os.Bundle
import com.alipay.instantrun.ChangeQuickRedirect
import com.alipay.instantrun.PatchProxy
import com.alipay.mobile.common.transport.httpdns.AlipayHttpDnsClient
import com.alipay.mobile.h5container.api.H5Bundle
import com.alipay.mobile.h5container.api.H5Context
import com.alipay.mobile.nebula.appcenter.apphandler.H5AppHandler
import com.alipay.mobile.nebula.util.H5Utils
import com.alipay.mobile.nebulacore.Nebula
import com.alipay.mobile.nebulacore.appcenter.center.H5AppCenter
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.monitor.Monitor
import com.beldanex.fans.util.ConfigUtil
import com.beldanex.fans.util.H5OnlineManager
import com.beldanex.fans.util.logError
import colors.PageColors
import header.OperationHeaderProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object LaunchOptimization {
    /**
     * Holds the optimize_query_feeds_enable flag after its first read; null means not read yet, so
     * later config changes in the same process are not seen.
     */
    private var queryFeedsEnabled: Boolean? = null

    @JvmField
    var 支Asm: ChangeQuickRedirect? = null

    /**
     * Returns an empty value for the feeds query while its startup preload is enabled.
     */
    @JvmStatic
    fun resolveOperation(operationType: String): String {
        if (支Asm != null) {
            val proxy = PatchProxy.proxy(
                arrayOf(operationType),
                null,
                支Asm,
                true,
                "8773",
                arrayOf(String::class.java),
                String::class.java
            )
            if (proxy.isSupported) return proxy.result as String
        }
        // With the flag on, queryFeeds gets an empty string. Any other type, or queryFeeds with
        // the flag off, gets the header provider's value, and a null header also becomes empty.
        val refactorEnable = isQueryFeedsOptimizeEnabled() && "com.pelrilia.antchain.mynftprod.service.item.card.queryFeeds" == operationType
        return if (refactorEnable) ""
        else OperationHeaderProvider.get(AppContextHolder.getContext()) ?: ""
    }

    @JvmStatic
    fun preloadHomePage() {
        if (支Asm != null && PatchProxy.proxy(
                emptyArray<Any>(),
                null,
                支Asm,
                true,
                "8774",
                emptyArray<Class<*>>(),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // No prefetch is started while Monitor.disabled is true.
        if (Monitor.disabled) {
            return
        }
        HomePagePreRpc().prefetchFeeds()
    }

    @JvmStatic
    fun isStartupPushDelayEnabled(): Boolean {
        if (支Asm != null) {
            val proxy = PatchProxy.proxy(
                emptyArray<Any>(),
                null,
                支Asm,
                true,
                "8779",
                emptyArray<Class<*>>(),
                Boolean::class.java
            )
            if (proxy.isSupported) return proxy.result as Boolean
        }
        // Only the exact string "true" enables this; any other value, including the "false"
        // fallback, disables it.
        return ConfigUtil.getConfig("startup_push_delay_enable", "false") == "true"
    }

    @JvmStatic
    fun isQueryFeedsOptimizeEnabled(): Boolean {
        if (支Asm != null) {
            val proxy = PatchProxy.proxy(
                emptyArray<Any>(),
                null,
                支Asm,
                true,
                "8780",
                emptyArray<Class<*>>(),
                Boolean::class.java
            )
            if (proxy.isSupported) return proxy.result as Boolean
        }
        // Reads config once and stores the result, so every later call returns the stored value.
        if (queryFeedsEnabled == null) {
            queryFeedsEnabled = ConfigUtil.getConfig("optimize_query_feeds_enable", "false") == "true"
        }
        return queryFeedsEnabled ?: false
    }

    @JvmStatic
    fun init(context: Context) {
        if (支Asm != null && PatchProxy.proxy(
                arrayOf(context),
                null,
                支Asm,
                true,
                "8775",
                arrayOf(
                    Context::class.java
                ),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // Both steps only launch coroutines, so init returns without waiting for either to finish.
        if (isQueryFeedsOptimizeEnabled()) {
            preInitDnsClient()
        }
        if (isContentPackageAheadEnabled()) {
            setupMainPage(context)
        }
    }

    private fun prepareH5Params(context: H5Context, h5Bundle: H5Bundle): Bundle {
        if (支Asm != null) {
            val proxy = PatchProxy.proxy(
                arrayOf(context, h5Bundle),
                this,
                支Asm,
                false,
                "8778",
                arrayOf(
                    H5Context::class.java, H5Bundle::class.java
                ),
                Bundle::class.java
            )
            if (proxy.isSupported) return proxy.result as Bundle
        }

        val params = h5Bundle.params
        val appId = H5Utils.getString(params, "appId")
        // A session is created only when params has no sessionId yet, so a bundle that already
        // carries one keeps it.
        if (!params.containsKey("sessionId")) {
            Nebula.initSession(appId, params, context)
        }

        H5AppCenter.setupPage(params, H5AppHandler.hasCheckParam(params), false)
        // The returned Bundle is the same object held by h5Bundle, not a copy made here.
        return params
    }

    fun isContentPackageAheadEnabled(): Boolean {
        if (支Asm != null) {
            val proxy = PatchProxy.proxy(
                emptyArray<Any>(),
                this,
                支Asm,
                false,
                "8776",
                emptyArray<Class<*>>(),
                Boolean::class.java
            )
            if (proxy.isSupported) return proxy.result as Boolean
        }
        return ConfigUtil.getConfig("startup_content_package_ahead_enable", "false") == "true"
    }

    fun preInitDnsClient() {
        if (支Asm != null && PatchProxy.proxy(
                emptyArray<Any>(),
                this,
                支Asm,
                false,
                "8770",
                emptyArray<Class<*>>(),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        MainScope().launch(Dispatchers.Default) {
            runCatching {
                // The gateway host is looked up off the main thread; a null client skips the
                // lookup, and any failure is only logged.
                AlipayHttpDnsClient.getDnsClient()?.getAllByName("gateway.app.example")
            }.onFailure {
                logError("launch_optimize", it.toString())
            }
        }
    }

    fun setupMainPage(context: Context) {
        if (支Asm != null && PatchProxy.proxy(
                arrayOf(context),
                this,
                支Asm,
                false,
                "8777",
                arrayOf(
                    Context::class.java
                ),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        MainScope().launch(Dispatchers.Default) {
            val params = Bundle()
            params.putString("appId", "68687967")
            // The url is a render URL from H5OnlineManager when that is enabled, otherwise the
            // local /www/index.html path.
            if (H5OnlineManager.isEnabled) {
                params.putString("url", H5OnlineManager.indexUrl)
            } else {
                params.putString("url", "/www/index.html")
            }
            params.putInt("backgroundColor", PageColors.background)
            params.putString("es", "NO")

            val h5Bundle = H5Bundle()
            h5Bundle.setParams(params)
            // The Bundle returned by prepareH5Params is not used here.
            prepareH5Params(H5Context(context), h5Bundle)
        }
    }

}
