/*
 * Decides whether a launch-screen ad can be shown, and keeps the local ad list in step with the
 * server. tryPullData fetches the ad list, merges it into the JSON file under
 * filesDir/advertisement and persists it, or clears that file when the list is empty. It reuses
 * the last response pickValidAd got from the server when that response's code is "10000".
 * displayAdsTimeLimit runs pickValidAd on the IO dispatcher and races it against a main-thread
 * timeout, so the callback gets either the chosen ad or null. The companion's lastRpcResult is the
 * state shared between the display check and the later pull.
 */
package com.beldanex.fans.biz.ads

import android.text.TextUtils
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.remas.util.FileUtils
import com.beldanex.fans.remas.util.ThreadUtils
import com.beldanex.fans.util.ConfigUtil
import com.beldanex.fans.util.logDebug
import com.mpaas.mas.adapter.api.MPLogger
import report.ArEventReporter
import java.util.Date
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 【广告】LaunchAdsManager
 * 广告管理类
 */
class AdsManager {

    private val tag = "AdsManager"

    // 启动页广告文件的本地地址
    private val launchPageFile = AppContextHolder.getContext().filesDir.path + "/advertisement/launchPage.json"

    /**
     * Timeout runnables are posted to and removed from this handler, so the callback runs on the
     * main thread.
     */
    private val mainHandler = ThreadUtils.getMainHandler()

    /**
     * Filters locally cached ads by period, display check and resources, and calls the server only
     * if one survives. It returns the first valid ad whose id matches a "Y"-state server item with
     * an identical resUrl, otherwise null.
     */
    private fun pickValidAd(): AdsItem? {
        // 0、若降级则不显示广告
        if (isDegraded()) return null

        val adsStore = AdsStore()

        val cacheAdsList = adsStore.loadAds(launchPageFile)
        // A missing or empty cache ends the check before any server call.
        if (cacheAdsList.isNullOrEmpty()) return null

        // 1、责任链条件一：广告有效期内
        // 2、责任链条件二：疲劳度检查通过
        // 3、责任链条件三：广告资源完整

        val validAds = mutableListOf<AdsItem>()
        for (adsItem in cacheAdsList) {
            if (adsItem.duration?.let { it <= 0 } == true) continue

            // A null bound becomes 0, so an ad with both bounds null gets the range 0..0 and never
            // passes the period check.
            val begin = adsItem.begin ?: 0L
            val end = adsItem.end ?: 0L
            // 广告有效期内
            if (isWithinValidPeriod(begin, end)) {
                logDebug(tag, "处于有效期内")

                // 疲劳度检查通过
                if (!adsStore.passesDisplayCheck(adsItem)) {
                    logDebug(tag, "没有通过疲劳度检查")
                    continue
                }
                logDebug(tag, "已通过疲劳度检查")

                // 广告资源完整
                val isResOk = adsStore.hasCompleteResources(adsItem)
                if (!isResOk!!) {
                    logDebug(tag, "资源不完整")
                    continue
                }
                logDebug(tag, "资源完整")

                validAds.add(adsItem)
            } else {
                logDebug(tag, "不在有效期内")
            }
        }
        // 无有效广告
        if (validAds.isEmpty()) return null

        // 5、RPC请求广告列表，找到ID匹配项
        val startTime = System.currentTimeMillis()
        val (code, list) = fetchAdsFromRpc()
        // Stored in the companion so a later tryPullData can reuse this response instead of
        // requesting again.
        lastRpcResult = Pair(code, list)

        val timeCost = System.currentTimeMillis() - startTime
        logDebug(tag, "RPC请求广告列表耗时 $timeCost ms")
        MPLogger.event("launch_ads", mapOf("type" to "rpc_request", "code" to code, "tc" to timeCost.toString()))

        val targetAdsItem: AdsItem?
        val simpleAdsMap: Map<String, AdsItem> =
            list.filter { it.state == "Y" }
                .associateBy { it.id.toString() }

        // 遍历本地资源列表，需要服务下发的广告信息，取需要的个别字段
        for (adsItem in validAds) {
            // Server items are keyed by id.toString(), so a match needs the local id to equal that
            // string form.
            if (simpleAdsMap.containsKey(adsItem.id)) {
                val simpleAds = simpleAdsMap[adsItem.id]

                // 再检查物料地址是否更新
                if (adsItem.resUrl.equals(simpleAds?.resUrl)) {
                    // The cached item itself is mutated with server values; a null server duration
                    // gives 3, and a null label or actionUrl gives an empty string.
                    targetAdsItem = adsItem.apply {
                        duration = simpleAds?.duration ?: 3
                        label = simpleAds?.label ?: ""
                        actionUrl = simpleAds?.actionUrl ?: ""
                    }
                    return targetAdsItem
                }
            }
        }

        // RPC列表中没有匹配的广告
        return null
    }

    /**
     * 开屏广告降级
     */
    private fun isDegraded(): Boolean {
        // Only the exact config string "true" disables ads; a missing key falls back to "false".
        return TextUtils.equals(ConfigUtil.getConfig("launch_ads_degrade", "false"), "true")
    }

    /**
     * Both bounds are inclusive epoch milliseconds compared against the current time; a start
     * greater than the end gives an empty range and false.
     */
    private fun isWithinValidPeriod(start: Long, end: Long): Boolean {
        val nowTime = Date().time
        return nowTime in start..end
    }

    /**
     * 【广告】资源拉取
     *
     * 1、拉取资源，并更新本地资源列表，本地记得刷新资源列表文件
     *    有资源后记录资源下载时间，完整
     * 2、将过期或者已经下架的广告资源清理（需要结合RPC请求列表时进行清理）
     */
    fun tryPullData() {
        if (isDegraded()) return

        val exceptionHandler = PullDataErrorHandler(this)
        GlobalScope.launch(Dispatchers.IO + exceptionHandler) {

            // Reuses the response stored by pickValidAd only when its code is "10000"; any other
            // code, or no stored result, triggers a fresh server fetch.
            val cachedAndSuccess =
                CachedResultHolder.getCachedResult().run {
                    this?.first == "10000"
                }

            val adsItemList: List<AdsItem>? =
                if (cachedAndSuccess) {
                    CachedResultHolder.getCachedResult()!!.second
                } else {
                    fetchAdsFromRpc().second.also {
                        logDebug(tag, "没有缓存，RPC在主页请求广告列表")
                    }
                }

            val adsListData = AdsStore()
            if (!adsItemList.isNullOrEmpty()) {
                // The merge reads the existing file before saveAds and updateAds run, and the
                // final write happens on the main dispatcher after them.
                val cacheAdsList = adsListData.mergeAds(launchPageFile, adsItemList)
                adsListData.saveAds(adsItemList)
                if (!cacheAdsList.isNullOrEmpty()) adsListData.updateAds(cacheAdsList, adsItemList)

                withContext(Dispatchers.Main) {
                    // 写入本地
                    adsListData.persistAds(adsItemList)
                    logDebug(tag, "资源拉取完毕")
                }
            } else {
                // adsItemList为null 或者 adsItemList.isEmpty()
                adsListData.clearAds(launchPageFile) // 清除所有资源
            }
        }
    }

    /**
     * 规则4、广告展示时检查
     */
    fun displayAdsTimeLimit(callBack: (AdsItem?) -> Unit) {
        // Without a local ad file there is nothing to pick, so the callback gets null
        // synchronously on the calling thread.
        if (!FileUtils.exists(launchPageFile)) {
            callBack(null)
            return
        }

        // Declared before the launch so the coroutine can remove the timeout when it finishes; if
        // the runnable fires first, it cancels the job and reports null.
        var timer: Runnable? = null
        val exceptionHandler = DisplayCheckErrorHandler(this, callBack)

        // Exceptions thrown inside pickValidAd go to DisplayCheckErrorHandler, which still posts
        // null to the callback.
        val job = GlobalScope.launch(Dispatchers.IO + exceptionHandler) {
            val result = pickValidAd()
            // Switches to main before touching the handler, so removing the pending timeout and
            // calling back happen on the same thread as the timeout runnable.
            withContext(Dispatchers.Main.immediate) {
                // 结果就返回吧
                timer?.let { mainHandler.removeCallbacks(it) }
                callBack(result)
            }
        }

        timer =
            Runnable {
                // A job that already failed has reported null through DisplayCheckErrorHandler.
                if (!job.isActive) return@Runnable
                // 规则5、超过一定时间没有返回则忽略
                logDebug(tag, "result-- timeout")
                MPLogger.event("launch_ads", mapOf("type" to "check_timeout"))
                // 取消RPC请求
                job.cancel()
                // 回调
                callBack(null)
            }

        // 超过1秒没有结果
        val waitLimit = ConfigUtil.getConfig("launch_ads_waitting_limit", null)
            ?.toLongOrNull()
            ?: 1000L

        // The wait comes from config "launch_ads_waitting_limit"; a missing or non-numeric value
        // such as "abc" fails toLongOrNull and falls back to 1000 ms.
        mainHandler.postDelayed(timer, waitLimit)
    }

    /**
     * Show and click reporting both go through AdsStore.reportEvent with opposite flags, and do
     * nothing when isReport is false.
     */
    fun trackAdShown(
        adsItem: AdsItem,
        isReport: Boolean
    ) {
        if (!isReport) return

        val adsStore = AdsStore()
        adsStore.reportEvent(adsItem, isClicked = false, isShown = true)
    }

    fun trackAdClicked(
        adsItem: AdsItem,
        isReport: Boolean
    ) {
        if (!isReport) return

        val adsStore = AdsStore()
        adsStore.reportEvent(adsItem, isClicked = true, isShown = false)
    }

    /**
     * Both the display check and the pull request the "APP_LAUNCH" ad list, receiving a code
     * string and an item list.
     */
    private fun fetchAdsFromRpc(): Pair<String, List<AdsItem>> {
        return AdsRepositoryFactory.getRepository().fetchAds("APP_LAUNCH")
    }

    /**
     * Logs and reports the failure, then posts null to the main thread so the caller of
     * displayAdsTimeLimit still gets an answer.
     */
    class DisplayCheckErrorHandler(private val manager: AdsManager, private val callBack: (AdsItem?) -> Unit) :
        CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler.Key) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            logDebug(manager.tag, exception.message)
            ArEventReporter.report(manager.tag, mapOf("error" to exception.message), "display_check_error")

            ThreadUtils.getMainHandler().post {
                callBack(null)
            }
        }
    }

    /**
     * Only logs and reports the failure; the ad file is left as it was.
     */
    class PullDataErrorHandler(private val manager: AdsManager) :
        CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler.Key) {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            logDebug(manager.tag, exception.message)
            ArEventReporter.report(manager.tag, mapOf("error" to exception.message), "pull_data_error")
        }
    }

    /**
     * 缓存主页的RPC请求结果
     */
    companion object CachedResultHolder {
        /**
         * Written only by pickValidAd and read by tryPullData; it holds the most recent server
         * response until the next display check replaces it.
         */
        private var lastRpcResult: Pair<String, List<AdsItem>>? = null
        fun getCachedResult(): Pair<String, List<AdsItem>>? {
            return lastRpcResult
        }
    }
}
