/*
 * Decides whether a page URL may call the JS API, using a remotely switched config plus scheme
 * matchers that all live in this object's mutable fields. init must run first: only when the
 * remote switch is exactly "true" does it create the config and matchers, subscribe to config
 * updates and become-active events, and start a load. isAllowed then runs a fixed sequence of deny
 * and allow checks and returns at the first one that decides. Each rejection is reported with its
 * own code. checkAuthConfig lets a caller wait briefly for the config before acting.
 */
package com.beldanex.gaia.auth

import com.beldanex.gaia.platform.Event
import com.beldanex.gaia.platform.EventDispatcher
import com.beldanex.gaia.utils.ParsedUrl
import com.beldanex.gaia.utils.UrlParser
import java.util.concurrent.CancellationException
import kotlin.random.Random
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import matcher.AssetListAdapter
import matcher.FilterOption
import remoteconfig.Environment
import remoteconfig.FilterGroup
import remoteconfig.ConfigUpdate
import remoteconfig.RemoteConfig
import remoteconfig.TimeFilter
import time.Clock

object JsapiAuth {

    /**
     * Stays null until init sees the switch on; every later config?. call then yields null, which
     * the checks below treat as off or not allowed.
     */
    private var config: CompressCallback? = null
    private var localSchemeMatcher: FilterOption? = null
    private var remoteSchemeMatcher: FilterOption? = null
    /**
     * Written only by RequestTimeFilter to throttle refreshes triggered by remote config updates.
     */
    private var lastUpdateTime: Long = 0L
    private val syncTag = "JsapiConfigSync"

    fun checkAuthConfig(callback: () -> Unit) {
        if (isEnabled()) {
            // 当前开关一定是打开
            GlobalScope.launch {
                // The loop polls at about 0, 500 and 1000 ms before the 1500 ms timeout cancels
                // the job, so the wait is bounded even if loading never finishes.
                withTimeout(1500L) { // 这里设置超时时间
                    if (config?.isLoaded() != true) {
                        config?.load()
                    }
                    // Throwing CancellationException ends the job as cancelled, not failed, so
                    // leaving the loop early raises no uncaught error.
                    while (isActive) {
                        // 直到config加载完成
                        if (config?.isLoaded() == true) {
                            // 跳出循环
                            throw CancellationException("get config success")
                        }
                        delay(500L) // 每隔500毫秒检查一次
                    }
                }
            }.invokeOnCompletion { // 超时之后或者检测到config被加载都会走到这里
                // The completion handler also runs on cancellation, so the callback fires exactly
                // once, whether the config loaded or the wait timed out.
                callback() // 立即执行回调
            }
        } else {
            // When the feature is disabled, the callback runs at once on the caller's thread.
            callback()
        }
    }

    fun init() {
        val remoteConfig = RemoteConfig.instance
        // Any value other than exactly "true", including the "false" default, leaves every field
        // null and the object inert.
        val jsapiAuthSwitchConfig = remoteConfig.getString(CompressCallback.defaults.configKey, "false")
        if (jsapiAuthSwitchConfig != "true") {
            return
        }
        config = CompressCallback()
        localSchemeMatcher = FilterOption(listOf("file", "resource"))
        // Only platforms with custom scheme support also accept plain http for remote pages.
        val supportsCustomSchemes = Environment.instance.supportsCustomSchemes()
        if (supportsCustomSchemes) {
            remoteSchemeMatcher = FilterOption(listOf("http", "https"))
        } else {
            remoteSchemeMatcher = FilterOption(listOf("https"))
        }
        // Listeners are registered before the first load so that updates arriving during loading
        // are not missed.
        remoteConfig.subscribe(syncTag, RequestTimeFilter())
        EventDispatcher.instance.subscribe(Event.EventType.BecomeActive, BecomeActiveListener())
        Analytics.instance.track("jsapi_auth_enable", mapOf("status" to isEnabled().toString()))
        loadConfig()
    }

    fun isAllowed(host: String?, fullUrl: String?): Boolean {
        if (host.isNullOrEmpty() || fullUrl.isNullOrEmpty()) {
            Analytics.instance.report("1", host ?: "", fullUrl ?: "", Clock.now().toString())
            return false
        }

        val parsedUrl = UrlParser.instance.parse(fullUrl)
        // This deny rule is checked before allow-all, so a matching scheme rule blocks a URL even
        // when allow-all is on.
        if (matchesRulePair(host, parsedUrl)) {
            Analytics.instance.report("7", host, fullUrl, Clock.now().toString())
            return false
        }
        val isAllowAll = config?.isAllowAll()
        if (isAllowAll == true) {
            return true
        }

        if (!isValidRequest(parsedUrl)) {
            Analytics.instance.report("2", host, fullUrl, Clock.now().toString())
            return false
        }

        // Local schemes are allowed without any host rule checks.
        val isLocalHost = localSchemeMatcher?.matches(parsedUrl)
        if (isLocalHost == true) {
            return true
        }

        val isRemoteHost = remoteSchemeMatcher?.matches(parsedUrl)
        // Before init both matchers are null, so a valid URL that no earlier check decided ends
        // here and is rejected with code "3".
        if (isRemoteHost != true) {
            Analytics.instance.report("3", host, fullUrl, Clock.now().toString())
            return false
        }

        val hasCustomRules = anyRuleMatches(parsedUrl, config?.getCustomRules())
        if (hasCustomRules) {
            return true
        }

        return checkCustomRules(host, parsedUrl, fullUrl, config?.getPriorityRules())
    }

    // The first rule whose host matcher accepts the host decides the result.
    private fun matchesRulePair(host: String?, parsedUrl: ParsedUrl?): Boolean {
        // An unparseable URL never matches a deny rule; it is rejected by the validity check that
        // follows allow-all.
        if (!isValidRequest(parsedUrl)) return false

        config?.getSchemeRules()?.forEach { rule ->
            val (hostMatcher, targetMatcher) = rule

            if (hostMatcher.matchesPath(host)) {
                return targetMatcher.matchesPath(parsedUrl?.getUrl() ?: "")
            }
        }
        return false
    }

    private fun onConfigUpdate() {
        if (isEnabled()) {
            GlobalScope.launch {
                // A random delay of 0 to 499 ms spreads out refreshes triggered by the same
                // update.
                delay(Random.nextLong(500L))
                config?.onConfigUpdated()
            }
        }
    }

    private fun onBecomeActive() {
        if (isEnabled()) {
            config?.onActive()
        }
    }

    /**
     * Needs at least minRuleCount pairs. If the first pair's second matcher accepts the host, the
     * first later pair whose first matcher accepts the request decides. Otherwise the host must
     * match the second pair's second matcher, with isDefaultAllowed as the fallback.
     */
    private fun checkCustomRules(
        host: String?,
        parsedUrl: ParsedUrl?,
        fullUrl: String?,
        priorityRules: List<Pair<AssetListAdapter, AssetListAdapter>>?
    ): Boolean {
        if (priorityRules == null || priorityRules.size < CompressCallback.defaults.minRuleCount) {
            Analytics.instance.report("6", host, fullUrl, Clock.now().toString())
            return false
        }

        val firstPair = priorityRules[CompressCallback.defaults.firstIndex]
        if (firstPair.second.matchesPath(host)) {
            // Entries before minRuleCount are the header pairs used above, so the scan starts
            // after them.
            for (i in CompressCallback.defaults.minRuleCount until priorityRules.size) {
                val (appId, url) = priorityRules[i]
                if (appId.matchesRequest(parsedUrl)) {
                    val result = url.matchesPath(host)
                    if (!result) {
                        Analytics.instance.report("4", host, fullUrl, Clock.now().toString())
                    }
                    return result
                }
            }
            // No later pair matched the request, so the URL is rejected.
            Analytics.instance.report("4", host, fullUrl, Clock.now().toString())
            return false
        } else {
            val result = priorityRules[CompressCallback.defaults.secondIndex].second.matchesPath(host)
            if (result) {
                return true
            }
            Analytics.instance.report("5", host, fullUrl, Clock.now().toString())
            val isDefaultAllowed = config?.isDefaultAllowed()
            // A missing default setting counts as allowed.
            return isDefaultAllowed ?: true
        }
    }

    private fun loadConfig() {
        config?.load()
    }

    private fun isEnabled(): Boolean {
        val isSwitchOn = config?.isSwitchOn()
        return isSwitchOn ?: false
    }

    private fun isValidRequest(parsedUrl: ParsedUrl?): Boolean {
        return parsedUrl != null && parsedUrl.isValid()
    }

    private fun anyRuleMatches(parsedUrl: ParsedUrl?, rules: List<AssetListAdapter>?): Boolean {
        rules?.forEach { rule ->
            if (rule.matchesRequest(parsedUrl)) {
                return true
            }
        }
        return false
    }

    class RequestTimeFilter : TimeFilter {
        override fun accept(update: ConfigUpdate?): Boolean {
            val currentTime = update?.timestamp ?: 0L
            // For example, if the last accepted update was at 20,000 ms, one at 25,000 is skipped
            // and one at 31,000 triggers a refresh. A null update gives 0 and is skipped once a
            // timestamp has been stored.
            if (currentTime - lastUpdateTime > 10 * 1000) {
                lastUpdateTime = update?.timestamp ?: Clock.now()
                onConfigUpdate()
            }
            // Returns true in every case, so this filter only triggers refreshes and never blocks
            // an update.
            return true
        }
    }

    class BecomeActiveListener : FilterGroup {
        override fun onEvent(event: Event?) {
            // The listener is subscribed only to BecomeActive, but the type is checked again
            // before forwarding.
            if (event?.eventType == Event.EventType.BecomeActive) {
                onBecomeActive()
            }
        }
    }
}
