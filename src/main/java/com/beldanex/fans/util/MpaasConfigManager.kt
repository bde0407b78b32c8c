/*
 * Keeps the app's gateway settings (RPC, mpaasapi, logging, push, sync and RTMS hosts) in a shared
 * in-memory map and answers lookups from that map before falling back to manifest metadata or the
 * SDKs' own readers. The map is filled from a SharedPreferences cache the first time any lookup
 * gets a non-null Context. tryChangeGatewayConfig runs in the background: it refreshes the cached
 * user location when needed, downloads a remote JSON config, and decides whether that location
 * qualifies. If so, it rewrites the map and the cache and pushes the new values into the RPC, push
 * and logging SDKs through updateConfig. Download or parse failures are reported as an
 * "mpaasConfig" event.
 */
package com.beldanex.fans.util

import alipay.yunpushcore.rpc.RPC
import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import androidx.annotation.Keep
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alipay.android.phone.mobilecommon.dynamicrelease.provider.CustomEnvFactory
import com.alipay.mobile.common.logging.api.LoggerFactory
import com.alipay.mobile.common.logging.util.ApplicationInfoProvider
import com.alipay.mobile.common.rpc.RpcInvokeContext
import com.alipay.mobile.common.transport.utils.MpaasPropertiesUtil
import com.alipay.mobile.common.transport.utils.ReadSettingServerUrl
import com.alipay.mobile.monitor.util.MonitorUtils
import com.alipay.pushsdk.push.PushAddrConfig
import com.alipay.pushsdk.util.PushUtil
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.basic.util.StringUtils
import com.beldanex.fans.biz.uxr.RpcRequest
import com.beldanex.fans.nebula.NebulaLogConfig
import com.mpaas.mas.adapter.api.MPLogger
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.beldanex.fans.foundation.storage.KvStorage
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * 动态网关配置管理器：拉取远端配置并替换本地网关配置
 *
 * 拉取配置失败后上报统计事件
 */
@Keep
object MpaasConfigManager {

    private const val TAG = "MpaasConfigManager"

    /**
     * Two stores are used: the gateway store holds remote values under the local keys below, and
     * the location store holds the fetched location JSON and the time it was last fetched.
     */
    private const val SP_NAME_MPAAS_GATEWAY_CONFIG = "mpaas_gateway_config"
    private const val SP_NAME_LOCATION_CONFIG = "location_config"
    private const val SP_KEY_CURRENT_LOCATION = "currentLocation"
    private const val SP_KEY_FETCH_LOCATION_TIME = "fetchLocationTime"
    private const val SP_KEY_LOCATION = "location"

    /**
     * Local keys are the names the SDKs ask for; remoteConfigMap and the gateway cache are always
     * keyed by these, never by the remote JSON names.
     */
    private const val MPAAS_API_KEY = "mpaasapi"
    private const val LOG_GW_KEY = "logging.gateway"
    private const val PUSH_GW_KEY = "rome.push.gw"
    private const val PUSH_PORT_KEY = "rome.push.port"
    private const val SYNC_GW_KEY = "syncserver"
    private const val SYNC_PORT_KEY = "syncport"
    private const val RPC_GW_KEY = "mobilegw.url"
    private const val RTMS_GW_KEY = "rtms.host"

    //远端配置key
    private const val CONFIG_RPC_GW_KEY = "rpcGW"
    /**
     * Remote JSON field names; fetchRemoteConfig maps each one to its local key, so "rpcGW" is
     * stored as "mobilegw.url" and "rpcH2Host" as "rtms.host".
     */
    private const val CONFIG_MPAAS_API_KEY = "mpaasapi"
    private const val CONFIG_LOG_GW_KEY = "logGW"
    private const val CONFIG_PUSH_GW_KEY = "pushGW"
    private const val CONFIG_PUSH_PORT_KEY = "pushPort"
    private const val CONFIG_SYNC_GW_KEY = "syncserver"
    private const val CONFIG_SYNC_PORT_KEY = "syncport"
    private const val CONFIG_RTMS_GW_KEY = "rpcH2Host"

    //RPC接口
    private const val RPC_FETCH_CURRENT_LOCATION = "com.pelrilia.antchain.myuserprod.service.user.fetchCurrentLocation"

    /**
     * One-shot flag for initConfigFromSPCache; once set, the cache is never re-read, even if a
     * later lookup passes a different Context.
     */
    @JvmStatic
    private var initFromCache = false

    /**
     * Fields read from the remote JSON, in no guaranteed order, since this is a set.
     */
    private val configFileKeys = setOf(CONFIG_RPC_GW_KEY, CONFIG_MPAAS_API_KEY, CONFIG_LOG_GW_KEY, CONFIG_PUSH_GW_KEY, CONFIG_PUSH_PORT_KEY, CONFIG_SYNC_GW_KEY, CONFIG_SYNC_PORT_KEY, CONFIG_RTMS_GW_KEY)

    /**
     * Only these keys are loaded from the cache and only these are checked in the map by
     * getKeyFromManifest and getMetaData.
     */
    private val localKeys =
        setOf(
            RPC_GW_KEY,
            MPAAS_API_KEY,
            LOG_GW_KEY,
            PUSH_GW_KEY,
            PUSH_PORT_KEY,
            SYNC_GW_KEY,
            SYNC_PORT_KEY,
            RTMS_GW_KEY
        )

    /**
     * Download URL for the default workspace; fetchRemoteConfig switches to the dev or pre URL
     * when the workspace id is exactly "dev" or "pre".
     */
    private const val configUrl = "https://config.example/p/app-config/zh_CN.json"

    private const val configUrl_dev = "https://config-dev.example/p/app-config/zh_CN.json"
    private const val configUrl_pre = "https://config-pre.example/p/app-config/zh_CN.json"

    /**
     * Fields of the cached location that are tested one by one against the remote "location"
     * array; one hit is enough.
     */
    private val currentLocationCompareKeys = setOf("countryCode", "provinceCode", "cityCode", "locationCode")

    /**
     * Concurrent because it is written on the IO coroutine and OkHttp callback threads while SDK
     * lookups read it from other threads.
     */
    @JvmStatic
    private val remoteConfigMap = ConcurrentHashMap<String, String>()

    /**
     * Memo of manifest metadata lookups, including misses stored as null, so each key asks the
     * PackageManager at most once.
     */
    private val metadataMap: MutableMap<String, String?> = Collections.synchronizedMap(mutableMapOf<String, String?>())

    /** 获取配置值，优先从远程配置文件获取，获取不到再从 Manifest 获取 */
    @JvmStatic
    fun getConfigValue(key: String?, defaultValue: String?): String? {
        // Only mpaasapi and logging.gateway are looked up remotely here; every other key goes
        // straight to manifest metadata.
        logD(TAG, "ASM a:$key")
        // 先尝试从远程配置获取
        if (key == MPAAS_API_KEY || key == LOG_GW_KEY) {
            val context = AppContextHolder.getContextOrNull()
            if (context != null) {
                val remoteConfig = getRemoteConfig(context, key)
                if (!remoteConfig.isNullOrEmpty()) {
                    return remoteConfig
                }
            }
        }
        // 远程配置获取不到，从 Manifest 获取
        val bundle = ApplicationInfoProvider.getInstance().getMetaDataAppInfo().metaData
        val fromManifest = bundle.getString(key)
        // An empty manifest string counts as absent, so defaultValue is returned for both null and
        // "".
        return if (!TextUtils.isEmpty(fromManifest)) fromManifest else defaultValue
    }

    //检查更新：更新到本地并且更新到系统变量
    @JvmStatic
    fun checkAndUpdate(context: Context) {
        logD(TAG, "checkAndUpdate")
        // Loading the cache first means the SDKs get the last saved gateways right away, before
        // the network fetch finishes.
        initConfigFromSPCache(context) //用本地缓存  刷新本地配置
        updateConfig(context)

    }

    @JvmStatic
    fun getSyncServer(context: Context?): String? {
        logD(TAG, "ASM syncsdk.e: $SYNC_GW_KEY")
        // Sync host and port use remote-then-metadata lookup, so an empty remote value still falls
        // back to the manifest.
        return getRemoteOfMetadataConfig(context, SYNC_GW_KEY)
    }

    @JvmStatic
    fun getSyncPort(context: Context?): String? {
        logD(TAG, "ASM syncsdk.f: $SYNC_PORT_KEY")
        return getRemoteOfMetadataConfig(context, SYNC_PORT_KEY)
    }

    //初始化配置：拉取远端配置-》刷新到本地
    private fun fetchRemoteConfig(context: Context) {
        // Any workspace id other than "dev" or "pre", including null, keeps the default URL.
        var url = configUrl
        val workspaceId = MpaasPropertiesUtil.getWorkspaceId(context)
        if (StringUtils.isEqual("dev", workspaceId)) {
            url = configUrl_dev
        } else if (StringUtils.isEqual("pre", workspaceId)) {
            url = configUrl_pre
        }
        getRemoteTextFileContent(
            url,
            { content ->
                // 处理获取到的文本内容
                logD(TAG, "remoteConfig: $content")

                // Any parse or apply failure inside the success callback is reported as code "2";
                // download failures come through the error callback as code "1".
                runCatching {
                    val remoteConfigJson = JSON.parseObject(content)
                    // When this is false nothing is touched: the map, the cache and the SDK
                    // settings keep their current values.
                    val isNeedChangeConfig = isNeedChangeGatewayConfig(context, remoteConfigJson)
                    logD(TAG, "isNeedChangeConfig=$isNeedChangeConfig")
                    if (isNeedChangeConfig) {
                        val spCache = context.getSharedPreferences(SP_NAME_MPAAS_GATEWAY_CONFIG, Context.MODE_PRIVATE)
                        val spEdit = spCache.edit()

                        // 恢复 remoteConfigMap 中的配置到 metaData 的值
                        remoteConfigMap.forEach { (key, _) ->
                            val configFromMetaData = getConfigFromMetaData(key)
                            if (configFromMetaData != null) {
                                remoteConfigMap[key] = configFromMetaData
                            }
                        }
                        // The cache is cleared and rebuilt from this JSON only, so the next start
                        // loads only keys that this download supplied with non-empty values.
                        spEdit.clear()
                        for (key in configFileKeys) {
                            val configValue = remoteConfigJson.getString(key)
                            if (configValue != null) {
                                logD(TAG, "json $key，$configValue")
                                if (configValue.isNotEmpty()) {
                                    // 转换 key
                                    val newKey = when (key) {
                                        // mpaasapi keeps its name because the remote and local
                                        // keys are the same string.
                                        CONFIG_RPC_GW_KEY -> RPC_GW_KEY
                                        CONFIG_MPAAS_API_KEY -> key
                                        CONFIG_LOG_GW_KEY -> LOG_GW_KEY
                                        CONFIG_PUSH_GW_KEY -> PUSH_GW_KEY
                                        CONFIG_PUSH_PORT_KEY -> PUSH_PORT_KEY
                                        CONFIG_SYNC_GW_KEY -> SYNC_GW_KEY
                                        CONFIG_SYNC_PORT_KEY -> SYNC_PORT_KEY
                                        CONFIG_RTMS_GW_KEY -> RTMS_GW_KEY
                                        else -> key
                                    }
                                    logD(TAG, "更新 $key，$configValue")
                                    // Map and cache are written together, so this session and the
                                    // next start see the same value.
                                    remoteConfigMap[newKey] = configValue
                                    spEdit.putString(newKey, configValue)
                                }
                            }
                        }
                        spEdit.apply()
                        // Applies the new map values to the SDKs at once rather than waiting for
                        // the next start.
                        updateConfig(context)
                    }
                }.onFailure {
                    // The exception message may be null; uploadErrorEvent then sends "no msg".
                    uploadErrorEvent(false, it.message)
                }
            },
            { exception ->
                // 发生错误，使用本地配置
                uploadErrorEvent(true, exception.message)
            }
        )
    }

    @JvmStatic
    private fun getConfigFromMetaData(key: String): String? {
        // 先尝试从缓存中获取
        if (metadataMap.containsKey(key)) {
            // A stored null is returned as-is, so a key missing from the manifest is not looked up
            // again.
            return metadataMap[key]
        }

        val context: Context = (AppContextHolder.getContext())
        // Any failure, such as absent metadata, becomes null; the value is turned into a String,
        // so numeric metadata also comes back as text.
        val result = runCatching {
            val value = context.applicationContext.packageManager
                .getApplicationInfo(context.applicationContext.packageName, PackageManager.GET_META_DATA)
                .metaData
                .get(key)?.toString()
            return@runCatching value
        }.getOrNull()

        // Written only after a lookup, so it fills lazily; initConfigFromSPCache fills it for all
        // local keys up front.
        metadataMap[key] = result

        return result
    }

    private fun getCurrentLocationFromNetwork() {
        val resultUnit = runCatching {
            RpcRequest(RPC_FETCH_CURRENT_LOCATION, JSONObject()).execute()
        }

        if (resultUnit.isSuccess) {
            val location = resultUnit.getOrNull()
            // Only a successful call writes the cache; on failure the old location and the fetch
            // time already written stay in place.
            KvStorage.getInstance(SP_NAME_LOCATION_CONFIG).putString(SP_KEY_CURRENT_LOCATION, location.toString())
            logD(TAG, "fetch location suc $location")
        }
        resultUnit.exceptionOrNull()?.let {
            logD(TAG, "fetch location error ${it.message}")
        }
        logD(TAG, "fetch location end")
    }

    // 优先返回远程配置，获取不到再从 Manifest 读取
    @JvmStatic
    fun getKeyFromManifest(context: Context?, key: String): String? {
        // Keys outside localKeys never consult the map, even if setConfig stored them.
        if (localKeys.contains(key)) {
            val remoteConfig = getRemoteConfig(context, key)
            if (!remoteConfig.isNullOrEmpty()) {
                return remoteConfig
            }
        }
        // Falls back to the logging SDK's own manifest reader, which is a different class from the
        // transport MpaasPropertiesUtil imported above.
        return com.alipay.mobile.common.logging.util.MpaasPropertiesUtil.getKeyFromManifest(context, key)
    }

    @JvmStatic
    fun getLoggingGWFromManifest(): String? {
        logD(TAG, "ASM getLoggingGWFromManifest")
        val context = AppContextHolder.getContextOrNull()
        if (context != null) {
            val remoteConfig = getRemoteConfig(context, LOG_GW_KEY)
            if (!remoteConfig.isNullOrEmpty()) {
                return remoteConfig
            }
        }
        // Without a Context the map is skipped entirely and the monitor SDK's manifest value is
        // used.
        return MonitorUtils.getLoggingGWFromManifest()

    }

    @JvmStatic
    fun getManifestRTSHost(): String? {
        logD(TAG, "ASM RtsSession.getManifestRTSHost")
        return getRemoteOfMetadataConfig(AppContextHolder.getContextOrNull(), RTMS_GW_KEY)
    }

    @JvmStatic
    fun getMetaData(context: Context?, key: String): String? {
        logD(TAG, "ASM PushUtil.getMetaData: $key")
        if (localKeys.contains(key)) {
            val remoteConfig = getRemoteConfig(context, key)
            if (!remoteConfig.isNullOrEmpty()) {
                return remoteConfig
            }
        }
        return PushUtil.getMetaData(context, key)
    }

    @JvmStatic
    fun getMpaasapi(context: Context?): String? {
        logD(TAG, "ASM mpaasapi RPC.getMpaasapi: $MPAAS_API_KEY")

        if (context != null) {
            val remoteConfig = getRemoteConfig(context, MPAAS_API_KEY)
            if (!remoteConfig.isNullOrEmpty()) {
                return remoteConfig
            }
        }
        // An empty remote value does not count, so RPC's own mpaasapi value is used instead.
        return RPC.getMpaasapi(context)
    }

    @JvmStatic
    fun getRemoteConfig(context: Context?, key: String): String? {
        // Every lookup can trigger the one-time cache load, so whichever SDK asks first with a
        // Context fills the map.
        initConfigFromSPCache(context)
        // An entry stored as "" is returned as "" here; callers that need a real value check
        // isNullOrEmpty themselves.
        val result = if (remoteConfigMap.containsKey(key)) {
            val value = remoteConfigMap[key]
            logD(TAG, "getConfig from map: $key, $value")
            value
        } else {
            null
        }
        return result
    }

    @JvmStatic
    fun getRemoteOfMetadataConfig(context: Context?, key: String): String? {
        // Example: map has "rtms.host" = "" and the manifest has "h2.example", so the result is
        // "h2.example"; if both are missing, the result is null.
        return getRemoteConfig(context, key)?.takeIf { it.isNotEmpty() } ?: getConfigFromMetaData(key)
    }

    //获取远端配置
    private fun getRemoteTextFileContent(url: String, onSuccess: (String) -> Unit, onError: (Exception) -> Unit) {
        logD(TAG, "getRemoteTextFileContent")
        // A new client is built for each fetch; the call is asynchronous, so this returns before
        // either callback runs.
        val client = OkHttpClient()
        val request = Request.Builder()
            .url(url)
            .build()

        client.newCall(request).enqueue(FetchCallback(onError, onSuccess))
    }

    // 从本地缓存中初始化配置
    private fun initConfigFromSPCache(context: Context?) {
        // A null Context leaves the flag unset so a later call can still load the cache.
        if (context != null && !initFromCache) {
            // The flag is set before reading, so a read that throws part-way is not retried.
            initFromCache = true
            val sharedPreferences = context.getSharedPreferences(SP_NAME_MPAAS_GATEWAY_CONFIG, Context.MODE_PRIVATE)
            for (key in localKeys) {
                val value = sharedPreferences.getString(key, "")
                if (!value.isNullOrEmpty()) {
                    remoteConfigMap[key] = value
                }
                // Called only to warm metadataMap; the result is ignored here.
                getConfigFromMetaData(key)
            }
        }
    }

    internal fun isNeedChangeGatewayConfig(context: Context?, remoteConfigJson: JSONObject): Boolean {
        return runCatching {
            // A missing or empty "location" field means the config applies everywhere, so the
            // method returns true.
            val locationStr = remoteConfigJson.getString(SP_KEY_LOCATION)
            if (!locationStr.isNullOrEmpty()) {
                val locationJson = JSON.parseArray(locationStr)
                val sharedPreferences = context!!.getSharedPreferences(SP_NAME_LOCATION_CONFIG, Context.MODE_PRIVATE)
                val currentLocation = sharedPreferences.getString(SP_KEY_CURRENT_LOCATION, "")
                // With no cached location there is nothing to compare against, so the config is
                // applied.
                if (!currentLocation.isNullOrEmpty()) {
                    // 判断当前所在位置是否在远端配置的位置列表中
                    val currentLocationJson = JSON.parseObject(currentLocation)
                    logD(TAG, "current location $currentLocation")
                    for (key in currentLocationCompareKeys) {
                        val location = currentLocationJson.getString(key)
                        // Example: the cached location has cityCode "X1" and the remote list
                        // contains "X1", so the result is true; if none of the four codes appear,
                        // it is false.
                        if (locationJson.contains(location)) {
                            logD(TAG, "location match $location")
                            return@runCatching true
                        }
                    }
                    logD(TAG, "current location not match")
                    return@runCatching false
                } else {
                    logD(TAG, "current location cache empty")
                }
            } else {
                logD(TAG, "remote config location not exist")
            }
            // Every path other than a checked, non-matching location ends here, and any exception
            // also yields true through getOrDefault.
            return@runCatching true
        }.getOrDefault(true)
    }

    private fun reflectMpaasApi(context: Context?, mpaasApi: String) {
        if (context == null) {
            return
        }
        // Reads a static field named "a" of the logging MpaasPropertiesUtil and, only if it is a
        // MutableMap, overwrites its mpaasapi entry; failure is only logged.
        val successResult = runCatching {
            // 1. 先让 MpaasPropertiesUtil 做一次初始化，确保里面的 Map 非空
            com.alipay.mobile.common.logging.util.MpaasPropertiesUtil.getKeyFromManifest(context, MPAAS_API_KEY)

            // 2. 找到缓存配置的 Map 字段
            val clazz = com.alipay.mobile.common.logging.util.MpaasPropertiesUtil::class.java
            // Step 1 must come first, so the map has been built before it is read.
            val nameMapField = clazz.getDeclaredField("a")
            nameMapField.isAccessible = true

            // 3. 取出字段值
            val rawMap = nameMapField.get(null)
            @Suppress("UNCHECKED_CAST")
            val map = rawMap as? MutableMap<String, String> ?: return@runCatching

            // 4. 直接在这个 Map 里把 mpaasapi 改掉
            map[MPAAS_API_KEY] = mpaasApi
        }.isSuccess

        if (!successResult) {
            logD(TAG, "changeDiagnoseLogGw failed")
        }
        // The env provider is registered whether or not the reflective write worked.
        CustomEnvFactory.setCustomEnvProvider(MpaasApiEnvProvider(mpaasApi))
    }


    @JvmStatic
    fun setConfig(key: String, value: String) {
        // Changes only the in-memory map; nothing is saved to the cache and updateConfig is not
        // called.
        remoteConfigMap[key] = value
    }

    @JvmStatic
    fun tryChangeGatewayConfig(context: Context) {

        val gatewayErrorHandler = object :
            AbstractCoroutineContextElement(CoroutineExceptionHandler.Key), CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                logD(TAG, "tryChangeConfig error: ${exception.message}")
            }
        }
        // A fresh IO scope each call; the handler only logs, so failures never reach the caller,
        // and nothing stops repeated calls from overlapping.
        CoroutineScope(Dispatchers.IO).launch(gatewayErrorHandler) {
            // The location is refreshed first so the gateway decision in fetchRemoteConfig can use
            // it.
            tryFetchCurrentLocation()
            fetchRemoteConfig(context)
        }
    }

    private fun tryFetchCurrentLocation() {
        val sp = KvStorage.getInstance(SP_NAME_LOCATION_CONFIG)
        val currentLocation = runCatching {
            val currentLocationCache = sp.getString(SP_KEY_CURRENT_LOCATION, "")
            if (currentLocationCache.isNullOrEmpty()) {
                throw IllegalArgumentException()
            }
            JSON.parseObject(currentLocationCache)
        }
        val hasCache = currentLocation.isSuccess
        val now = System.currentTimeMillis()
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, so a fetch happens at most once a day while a
        // readable location is cached; a stored time of 0 always counts as stale.
        val isTimeLong = now - sp.getLong(SP_KEY_FETCH_LOCATION_TIME, 0) > 24 * 60 * 60 * 1000
        logD(TAG, "hasLocationCache=$hasCache,isLongTime=$isTimeLong")
        // A missing, empty or unparsable cached location forces a fetch even within the day.
        if (hasCache && !isTimeLong) {
            logD(TAG, "skip fetch location")
            return
        }
        // 缓存时间
        sp.putLong(SP_KEY_FETCH_LOCATION_TIME, now)

        // 拉取地址
        getCurrentLocationFromNetwork()
    }


    /**
     * Each value is applied only when the map has it; a missing key leaves that SDK's setting
     * unchanged rather than resetting it.
     */
    internal fun updateConfig(context: Context?) {
        // 更新网关URL
        val custGWUrl = getRemoteConfig(context, RPC_GW_KEY)
        // An empty string is still passed on here, unlike the isNullOrEmpty checks in the getters.
        if (custGWUrl != null) {
            ReadSettingServerUrl.getInstance().setCustGwURL(custGWUrl)
        }

        // 更新 mpaasapi
        val mpaasapi = getRemoteConfig(context, MPAAS_API_KEY)
        if (mpaasapi != null) {
            reflectMpaasApi(context, mpaasapi)
        }

        // 更新推送网关和端口
        getRemoteConfig(context, PUSH_GW_KEY)?.let {
            PushAddrConfig.setDebugXmppHost(it)
        }

        getRemoteConfig(context, PUSH_PORT_KEY)?.let { port ->
            runCatching {
                // A non-numeric port is ignored because the parse failure is caught.
                PushAddrConfig.setDebugXmppPort(port.toInt())
            }
        }

        // 更新日志网关
        getRemoteConfig(context, LOG_GW_KEY)?.let {
            // The log gateway goes to three places: the Nebula log config, the logger host, and an
            // extra business parameter "logHost".
            NebulaLogConfig.setLogGateway(it)
            LoggerFactory.getLogContext().setLogHost(it)
            LoggerFactory.getLogContext().putBizExternParams("logHost", it)
        }
    }

    // 替换 RPC 网关地址
    @JvmStatic
    fun updateGwURL(rpcContext: RpcInvokeContext, operationType: String, isH5: Boolean) {
        // H5 calls are never redirected.
        if (isH5) {
            return
        }
        val gwURL = rpcContext.gwUrl
        val configGwURL = getConfigFromMetaData(RPC_GW_KEY)
        // Only calls aimed at the manifest RPC gateway are redirected; for example, a gwUrl equal
        // to the manifest "mobilegw.url" becomes the remote value, while any other URL is left
        // alone.
        if (gwURL != null && gwURL.equals(configGwURL)) {
            val configuredURL = getRemoteConfig(AppContextHolder.getContextOrNull(), RPC_GW_KEY)
            if (configuredURL != null) {
                logD(TAG, "更改网关 $gwURL --> $configuredURL")
                rpcContext.gwUrl = configuredURL
            }
        } else {
            logD(TAG, "非ExampleApp网关不处理 $gwURL , $operationType")
        }
    }

    /**
     * Code "1" marks a download failure and "2" a parse or apply failure; the message defaults to
     * "no msg".
     */
    internal fun uploadErrorEvent(isDownloadError: Boolean, message: String?) {
        MPLogger.event(
            "mpaasConfig",
            mapOf("code" to (if (isDownloadError) "1" else "2")) + ("message" to (message ?: "no msg"))
        )
    }
}
