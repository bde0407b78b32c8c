/*
 * The app's environment for the pre-downloader (named by Preload when it starts the manager):
 * the connection type from the system, the current download speed from the system's bandwidth
 * estimate, the rule list from the resource facade (pullResourceSyncRuleList), and events sent
 * to the analytics log.
 */
package com.beldanex.fans.preload

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.remas.preload.PreDownloadEnvironment
import com.beldanex.fans.remas.preload.NetworkType
import com.beldanex.fans.remas.preload.PreDownloadPullOption
import com.mpaas.mas.adapter.api.MPLogger
import com.mpaas.mgs.adapter.api.MPRpc
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.ResourceService
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.resource.ResourceSyncRuleListPullRequest
import com.beldanex.fans.remas.preload.PreDownloadTask as RemasPreDownloadTask

/**
 * Every call reads the system state again, so the connection type and speed follow network
 * changes; nothing is kept between calls.
 */
class PreDownloadTask : PreDownloadEnvironment() {

    private fun capabilities(): NetworkCapabilities? {
        val cm = AppContextHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return null
        // When nothing is connected, activeNetwork is null and the capabilities come back null.
        // Callers treat that as no network.
        return cm.getNetworkCapabilities(cm.activeNetwork)
    }

    override val networkType: NetworkType
        get() {
            val caps = capabilities() ?: return NetworkType.NONE
            // The checks run in order, so a network with both Wi-Fi and cellular transport reports
            // WIFI. Ethernet also counts as WIFI, and a network with only some other transport
            // reports NONE.
            return when {
                caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkType.WIFI
                caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> NetworkType.WIFI
                caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkType.MOBILE
                else -> NetworkType.NONE
            }
        }

    override fun currentSpeedKb(): Int {
        // Without capabilities the speed is 0.
        val kbps = capabilities()?.linkDownstreamBandwidthKbps ?: return 0
        // The system estimate is in kilobits per second, and dividing by 8 gives kilobytes per
        // second. For example, 8000 kbps gives 1000. Integer division truncates, so 7 kbps gives
        // 0.
        return kbps / 8
    }

    override fun pullTasks(doneFileIds: List<String>): PreDownloadPullOption? {
        val request = ResourceSyncRuleListPullRequest().apply {
            // The ids of files already downloaded go to the server as the request's
            // resourceIdList.
            resourceIdList = doneFileIds
            platformVersion = AppContextHolder.version()
        }
        // A null RPC result gives no pull option at all.
        val result = MPRpc.getRpcProxy(ResourceService::class.java).pullResourceSyncRuleList(request) ?: return null
        // A null ruleList passes null tasks into the option, not an empty list.
        val tasks = result.ruleList?.map { rule ->
            RemasPreDownloadTask().apply {
                ruleId = rule.ruleId
                scene = rule.scene
                resourceType = rule.fileType
                resourceId = rule.resourceId
                priority = rule.priority
                expiredTime = rule.expireTimestamp
                resourceMd5 = rule.resourceMd5
                resourceUrl = rule.resourceUrl
                network = rule.network
                sourceFrom = "PULL"
                // The create time is the moment of conversion on the device, not a time sent by
                // the server.
                createTime = System.currentTimeMillis()
            }
        }
        // A downloadLimit of zero or less becomes null. A positive one is passed on as is, so 2048
        // stays 2048.
        val limitKb = if (result.downloadLimit > 0) result.downloadLimit.toInt() else null
        return PreDownloadPullOption(tasks, result.cleanList, limitKb, null)
    }

    override fun reportEvent(event: String, args: Map<String, String>) {
        MPLogger.event(event, "fensili", args)
    }
}
