/*
 * Serves offline web resources for pages. handle looks up a requested URL through the resource
 * manager and, when nothing comes back, reads a local file from the work directory if the URL
 * contains a keyword. init must run first, because it builds the ManagerCallbacks and
 * ManifestManager that almost every other method reaches through null-safe calls; before init, or
 * after init stops on a missing work directory, those methods do nothing or return null.
 * setTopPageUrl records the top page base URL, which later calls read. Update checks, cache
 * removal and version reporting run on GlobalScope with the IO dispatcher and answer through
 * callbacks.
 */
package com.beldanex.gaia.nighthawk

import com.beldanex.devicescore.NighthawkLogger
import com.beldanex.gaia.nighthawk.manager.ManagerCallbacks
import com.beldanex.gaia.nighthawk.manager.ManifestManager
import com.beldanex.gaia.nighthawk.manager.ResourceMonitor
import com.beldanex.gaia.utils.JsonUtils
import com.beldanex.gaia.utils.PathResolver
import com.beldanex.gaia.utils.UrlUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.DebugLogger
import events.NetworkEvent
import providers.EmptyCheckProvider
import providers.ManifestCacheProvider
import providers.AssetProvider as NighthawkProvider
import providers.ReloadCallbackProvider
import providers.ResultCallback

/**
 * 鹰眼管理器
 *
 * 统一管理离线资源的获取与缓存更新。
 */
object NighthawkManager {

    // ==================== 常量配置 ====================
    // 命中这些关键字的资源在缓存缺失时从工作目录读取本地文件
    private val RESOURCE_KEYWORDS = arrayOf(
        "react-dom.production.min", "react.production.min", "react-spring-core", 
        "react-virtualized", "readable-stream", "runtime", "vendors", "common",
        "core-js", "bn-js", "alipay-", "lodash", "antd-mobile", "use-gesture-core",
        "galacean-", "elliptic", "lottie.min", "index", "discover", "objectCyclopedia",
        "mySpace", "m-m-color-utilities", "myindex_assets"
    )

    // ==================== 状态与成员 ====================
    private var initialized = false
    /**
     * Both managers are created only in init. They stay null if init returns early, and
     * taskAfterFirstPageLoad dereferences them with !!, so it needs a completed init.
     */
    private var manifestManager: ManifestManager? = null
    private var resourceManager: ManagerCallbacks? = null
    /**
     * Created only in taskAfterFirstPageLoad; until then report does nothing.
     */
    private var monitor: ResourceMonitor? = null
    /**
     * Holds the base URL derived in setTopPageUrl, not the URL passed in, and stays empty until
     * that call.
     */
    private var topPageUrl: String = ""
    /**
     * Resolved form of the provider's work directory. handle joins it with a file name to build
     * local fallback paths, and it stays empty if init stops early.
     */
    private var workDirectory: String = ""

    // ==================== 离线资源管理 ====================

    fun updateResources(urls: Array<String>, priority: Long?, callback: ManagerCallbacks.ManagerCallback?) {
        // Always passes true as the second argument, while priority and callback go through
        // unchanged; without init the callback is never called.
        resourceManager?.updateResources(urls, true, priority, callback)
    }

    fun checkManifestUpdate(manifestUrl: String, version: String?, callback: ManagerCallbacks.ManagerCallback?) {
        // A manifest URL that is not a top page passes 86400 as the frequency argument, and a top
        // page passes null.
        resourceManager?.checkManifestUpdate(manifestUrl, if (!isTopPage(manifestUrl)) 86400L else null, version, callback)
    }

    /**
     * The callback receives success, an error message, and a flag that is false only when new
     * resources were found and a reload was triggered.
     */
    fun checkAndUpdateTopPage(url: String, callback: ((Boolean, String, Boolean) -> Unit)?) {
        DebugLogger.log(0,"NighthawkManager" , "checkAndUpdateTopPage===")
        // Runs off the caller's thread, so the callback fires on an IO worker, possibly after this
        // method has returned.
        GlobalScope.launch(Dispatchers.IO) {
            val manifestUrl = UrlUtils.getManifestUrl(url)
            // A page URL that yields no manifest URL ends here, and the callback gets success
            // false with the flag true.
            if (manifestUrl.isNullOrEmpty()) {
                NighthawkLogger.error(mapOf("stage" to "checkAndUpdateUrlError", "pageUrl" to url))
                DebugLogger.log(0,"NighthawkManager" , "checkAndUpdateTopPage===manifestUrl is Null")
                callback?.invoke(false, "manifestUrl invalided",true)
                return@launch
            }
            
            // Uses the same frequency rule as checkManifestUpdate, but decides it from the page
            // URL rather than the manifest URL.
            val baseFrequency = if (!isTopPage(url)) {
                DebugLogger.log(0,"NighthawkManager" , "checkAndUpdateTopPage===!isTopPage")
                86400L
            } else null
            DebugLogger.log(0,"NighthawkManager" , "checkAndUpdateTopPage===checkUpdate"+ manifestUrl)
            // If init has not run, resourceManager is null and the callback is never invoked.
            resourceManager?.checkManifestUpdate(manifestUrl, baseFrequency, null, object : ManagerCallbacks.ManagerCallback {
                override fun onResult(success: Boolean, errorMessage: String, value: Any?) {
                    DebugLogger.log(0,"NighthawkManager" , "checkAndUpdateTopPage===onResult"+success+", $errorMessage")
                    if (!success) {
                        NighthawkLogger.warn("Nighthawk", mapOf("stage" to "checkAndUpdateError", "errorMessage" to errorMessage))
                        callback?.invoke(false, errorMessage,true)
                    } else if (value as Boolean) {
                        callback?.invoke(true, "",true)
                    } else {
                        //有新资源
                        ReloadCallbackProvider.reloadCallback()?.invoke()
                        callback?.invoke(true, "",false)
                        DebugLogger.log(0,"NighthawkManager" , "checkAndUpdateTopPage===updateTopManifestResources")
                        updateTopManifestResources()
                    }
                }
            })
        }
    }

    /**
     * Delegates to ManifestManager, so the callback is not called when init has not created it.
     */
    fun updateManifest(url: String, priority: Long?, callback: ((Boolean, String, String?) -> Unit)?) {
        manifestManager?.fetchManifest(url, priority, callback)
    }

    // ==================== 资源获取 ====================

    fun handle(event: NetworkEvent): Any? {
        // pageUrl is a var because an event without a manifest URL can still be served when the
        // resource itself ends in manifest.json; that file's base URL then stands as the page.
        var pageUrl = event.manifestUrl
        val resourceUrl = event.resourceUrl
        
        if (resourceUrl.isNullOrEmpty()) {
            NighthawkLogger.warn("Nighthawk", mapOf("stage" to "handleError:resourceUrlNull"))
            return null
        }
        if (pageUrl.isNullOrEmpty()) {
            if (!resourceUrl.endsWith("manifest.json")) {
                NighthawkLogger.warn("Nighthawk", mapOf("stage" to "handleError:mainDocumentUrlInvalid", "url" to resourceUrl))
                return null
            }
            pageUrl = UrlUtils.getBaseUrl(resourceUrl)
            if (pageUrl.isNullOrEmpty()) return null
        }
        // A resource under the page's base URL is accepted directly. One from anywhere else must
        // be listed in the page's manifest, or handle returns null.
        if (!resourceUrl.contains(pageUrl)) {
            val manifestUrl = UrlUtils.getManifestUrl(pageUrl)
            if (manifestUrl.isNullOrEmpty() || manifestManager == null) {
                NighthawkLogger.warn("Nighthawk", mapOf("stage" to "handleEventManifestError", "url" to pageUrl))
                return null
            }
            if (!manifestManager!!.containsResource(manifestUrl, resourceUrl)) return null
        }

        // Exceptions from loadResource are swallowed and treated like a cache miss.
        val result = runCatching {
            resourceManager?.loadResource(resourceUrl, true, 86400L)
        }.getOrNull()
        if (result != null) return result

        // When the empty checker reports true, the local fallback is skipped and null is returned.
        if (EmptyCheckProvider.emptyChecker()?.invoke() == true) {
            NighthawkLogger.error(mapOf("stage" to "handleResourceEmptyError", "url" to resourceUrl))
            return null
        }

        // Only the first keyword in array order that occurs in the URL is tried, because the
        // return inside the loop leaves handle itself. A URL containing both vendors and common
        // therefore reads one file: the URL's local file name placed under workDirectory.
        return runCatching {
            for (keyword in RESOURCE_KEYWORDS) {
                if (!resourceUrl.contains(keyword)) continue
                val fileName = UrlUtils.getLocalFileName(resourceUrl)
                return if (fileName.isNullOrEmpty()) {
                    NighthawkLogger.error(mapOf("stage" to "handle-getLocalResourceFileNameError", "url" to resourceUrl))
                    null
                } else {
                    NighthawkProvider.fileReader()?.invoke("${workDirectory}/$fileName")
                }
            }
            null
        }.getOrNull()
    }

    // 异步获取资源，结果通过回调返回
    suspend fun handle(event: NetworkEvent, callback: (Any?) -> Unit) {
        // Repeats the synchronous checks on the IO dispatcher, and each early exit calls callback
        // with null before returning.
        withContext(Dispatchers.IO) {
            var pageUrl = event.manifestUrl
            val resourceUrl = event.resourceUrl

            if (resourceUrl.isNullOrEmpty()) {
                NighthawkLogger.warn("Nighthawk", mapOf("stage" to "handleError:resourceUrlNull"))
                callback(null)
                return@withContext
            }
            if (pageUrl.isNullOrEmpty()) {
                if (!resourceUrl.endsWith("manifest.json")) {
                    NighthawkLogger.warn("Nighthawk", mapOf("stage" to "handleError:mainDocumentUrlInvalid", "url" to resourceUrl))
                    callback(null)
                    return@withContext
                }
                pageUrl = UrlUtils.getBaseUrl(resourceUrl)
                if (pageUrl.isNullOrEmpty()) {
                    callback(null)
                    return@withContext
                }
            }
            if (!resourceUrl.contains(pageUrl)) {
                val manifestUrl = UrlUtils.getManifestUrl(pageUrl)
                if (manifestUrl.isNullOrEmpty() || manifestManager == null) {
                    NighthawkLogger.warn("Nighthawk", mapOf("stage" to "handleEventManifestError", "url" to pageUrl))
                    callback(null)
                    return@withContext
                }
                if (!manifestManager!!.containsResource(manifestUrl, resourceUrl)) {
                    callback(null)
                    return@withContext
                }
            }

            val result = runCatching {
                resourceManager?.loadResource(resourceUrl, true, 86400L)
            }.getOrNull()

            if (result != null) {
                callback(result)
                return@withContext
            }

            if (EmptyCheckProvider.emptyChecker()?.invoke() == true) {
                NighthawkLogger.error(mapOf("stage" to "handleResourceEmptyError", "url" to resourceUrl))
                callback(null)
                return@withContext
            }

            // A failure during the file read leaves fallbackResult null, and the callback still
            // runs after the loop.
            var fallbackResult: Any? = null
            runCatching {
                for (keyword in RESOURCE_KEYWORDS) {
                    if (!resourceUrl.contains(keyword)) continue
                    val fileName = UrlUtils.getLocalFileName(resourceUrl)
                    if (fileName.isNullOrEmpty()) {
                        NighthawkLogger.error(mapOf("stage" to "handle-getLocalResourceFileNameError", "url" to resourceUrl))
                    } else {
                        fallbackResult = NighthawkProvider.fileReader()?.invoke("${workDirectory}/$fileName")
                    }
                    // break keeps the first-match rule of the synchronous handle, whether or not a
                    // file name was found.
                    break
                }
            }
            callback(fallbackResult)
        }
    }

    // ==================== 监控上报 ====================

    fun report(bizId: String, data: String) {
        // Does nothing until taskAfterFirstPageLoad has created the monitor.
        monitor?.report(bizId, data)
    }

    // ==================== 生命周期管理 ====================

    fun isTopPage(url: String): Boolean = manifestManager?.isTopPage(url) ?: false

    fun init() {
        // A second call only logs. initialized is set before the work directory check, so an init
        // that stops early cannot be repeated and leaves both managers null.
        if (initialized) {
            NighthawkLogger.warn("Nighthawk", mapOf("stage" to "InitRepeatError"))
            return
        }
        initialized = true

        val workDir = NighthawkProvider.workDirectory()?.invoke()
        if (workDir.isNullOrEmpty()) {
            NighthawkLogger.warn("Nighthawk", mapOf("stage" to "InitWorkDirectoryError"))
            return
        }

        // handle builds its local read paths from this resolved path.
        workDirectory = PathResolver(workDir).resolve()

        resourceManager = ManagerCallbacks()
        // ManifestManager receives the same ManagerCallbacks instance, so both work through one
        // resource manager.
        manifestManager = ManifestManager(resourceManager!!)
    }

    fun setTopPageUrl(url: String) {
        // Only the base URL is stored here, while ManifestManager receives the full URL.
        topPageUrl = UrlUtils.getBaseUrl(url).toString()
        manifestManager?.setupHomePage(url)
    }

    fun taskAfterFirstPageLoad() {
        // Both managers are dereferenced with !!, so init must have completed. The tail task then
        // runs in the background for the stored top page URL, which is empty if setTopPageUrl was
        // never called.
        monitor = ResourceMonitor(resourceManager!!, manifestManager!!).apply { init("Nighthawk") }
        GlobalScope.launch(Dispatchers.IO) { manifestManager?.handleTailTask(topPageUrl) }
    }

    fun refreshResources(url: String, priority: Long?) {
        // Always passes false as the third argument.
        manifestManager?.syncRemoteManifest(url, priority, false)
    }

    fun updateResourceMapWithJson(manifestUrl: String, jsonString: String): Array<String>? {
        if (manifestManager == null) {
            NighthawkLogger.warn("Nighthawk", mapOf("stage" to "updateResourceMapWithJsonError-manifestManagerNull"))
            return null
        }
        // A manifest that is already held is not parsed again, and that case also returns null.
        if (manifestManager!!.hasManifest(manifestUrl)) return null
        return manifestManager!!.updateResourcesMap(manifestUrl, jsonString)
    }

    fun batchRemoveTopResourcesCache(callback: ((Boolean, String) -> Unit)?) {
        GlobalScope.launch(Dispatchers.IO) {
            val apps = manifestManager?.localApps
            if (apps == null || apps.isEmpty()) {
                NighthawkLogger.error(mapOf("stage" to "batchRemoveTopResourcesCache-appsFromManifestError"))
                callback?.invoke(false, "appsFromManifestError")
                return@launch
            }

            // Each app entry must be a JSON object with a remoteUrl whose base URL is non-empty,
            // and entries failing any step are dropped. For example, three apps with one missing
            // remoteUrl give two URLs; the size check below then logs an error, but both URLs are
            // still removed.
            val topDocumentUrls = apps.keys.mapNotNull { key ->
                val app = JsonUtils.getJsonObject(apps, key) ?: return@mapNotNull null
                val remoteUrl = JsonUtils.getString(app, "remoteUrl") ?: return@mapNotNull null
                UrlUtils.getBaseUrl(remoteUrl).takeIf { !it.isNullOrEmpty() } ?: run {
                    NighthawkLogger.error(mapOf("stage" to "batchRemoveTopResourcesCache-mainDocumentUrlError:$remoteUrl"))
                    return@mapNotNull null
                }
            }

            // With no usable URL the method returns without invoking the callback.
            if (topDocumentUrls.isEmpty()) {
                NighthawkLogger.error(mapOf("stage" to "batchRemoveTopResourcesCache-topDocumentArrayError empty"))
                return@launch
            }

            if (topDocumentUrls.size != apps.keys.size) {
                NighthawkLogger.error(mapOf("stage" to "batchRemoveTopResourcesCache-appsFromManifestError"))
            }

            // The caller is told the success flag and message that the remover reports.
            val resultCallback = object : ResultCallback {
                override fun onResult(success: Boolean, message: String, data: Any?) {
                    callback?.invoke(success, message)
                }
            }

            NighthawkLogger.warn("Nighthawk", mapOf("stage" to "batchRemoveCache，count:" + topDocumentUrls.size))
            // If no batch remover is provided, nothing is removed and the callback is never
            // called.
            ManifestCacheProvider.batchRemover()?.invoke(topDocumentUrls.toTypedArray(), resultCallback)
        }
    }

    fun reportSprintVersion() {
        GlobalScope.launch(Dispatchers.IO) {
            // The manifest URL derived from the stored top page URL is used as the key for the
            // version parser.
            val fileName = UrlUtils.getManifestUrl(getTopPageUrl())
            if (fileName.isNullOrEmpty()) {
                NighthawkLogger.error(mapOf("stage" to "reportSprintVersionError", "pageUrl" to getTopPageUrl()))
                return@launch
            }

            // The parser's result is cast to a nullable String before UrlUtils.getVersion extracts
            // the version from it.
            val version = UrlUtils.getVersion(ManifestCacheProvider.versionParser()?.invoke(fileName) as String?)
            if (version.isNullOrEmpty()) {
                NighthawkLogger.error(mapOf("stage" to "versionError", "pageUrl" to getTopPageUrl()))
                return@launch
            }

            // The version is sent through the error channel with stage uploadVersion, which is the
            // only report this method makes on success.
            NighthawkLogger.error(mapOf("stage" to "uploadVersion", "remote_version" to version, "url" to fileName))
        }
    }

    // ==================== Getters ====================

    fun getResourceKeywords(): Array<String> = RESOURCE_KEYWORDS
    fun getTopPageUrl(): String = topPageUrl
    fun getWorkDirectory(): String = workDirectory
    fun refreshTopPage() {
        // Hands the stored base URL to ManifestManager and does nothing before init.
        manifestManager?.setupTopResourceCacheAndMap(topPageUrl)
    }
    fun updateTopManifestResources() {
        // Also called from checkAndUpdateTopPage after new resources are found.
        manifestManager?.updateTopManifestResources()
    }
}
