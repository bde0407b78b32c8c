/*
 * Bridges page-level requests to NighthawkManager for manifest and resource prefetching, reporting
 * through callbacks that take a status code (0 for success, 1 for failure), an optional message
 * and a result. getCaprManifest is the main entry: it derives a manifest URL from a page URL and
 * serves a cached manifest when one exists. Otherwise it goes through fetchManifestResource, which
 * chains into prefetchSyncResources and then prefetchAsyncSource. checkNeedReloadPage and
 * getCaprManifest do their work in a GlobalScope coroutine launched with Dispatchers.IO, so their
 * callbacks may fire off the caller's thread. Each step writes a NighthawkLogger entry keyed by
 * "stage".
 */
package com.beldanex.gaia.nighthawk.bridge

import com.beldanex.devicescore.NighthawkLogger
import com.beldanex.gaia.nighthawk.NighthawkManager
import com.beldanex.gaia.nighthawk.manager.ManagerCallbacks
import com.beldanex.gaia.utils.UrlUtils
import providers.ManifestCacheProvider
import providers.OperationTypeProvider
import providers.ReloadCallbackProvider
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

/**
 * Holds no state of its own; everything shared sits behind NighthawkManager and the host
 * providers.
 */
class NighthawkBridgeImpl {

    /**
     * Collects the async source URLs that UrlUtils extracts from url and passes them to
     * NighthawkManager.updateResources, reporting nothing to any caller. When getAsyncSources
     * returns null or an empty array, sourceArr stays empty and the method returns before logging.
     */
    fun prefetchAsyncSource(url: String, cacheExpire: Long?) {
        var sourceArr = arrayOf<String>()
        UrlUtils.getAsyncSources(url)
            ?.let {
                if (it.isNotEmpty()) {
                    // Array plus-assign builds a new concatenated array, which is why sourceArr is
                    // a var.
                    sourceArr += it
                }
            }
        if (sourceArr.isEmpty()){
            return
        }
        NighthawkLogger.log(mapOf("stage" to "getCaprManifest notTopPage handleAsyncSource","count" to "${sourceArr.count()}"))
        // The empty callback means download failures here are neither logged nor passed on.
        NighthawkManager.updateResources(sourceArr,cacheExpire,object:ManagerCallbacks.ManagerCallback{
            override fun onResult(success: Boolean, errorMessage: String, result: Any?) {
            }
        })
    }



    /**
     * Downloads the manifest at manifestUrl with the fixed 86400 expiry, registers a non-empty
     * string result in the resource map, then prefetches its sync resources. On success the
     * caller's callback is invoked later by prefetchSyncResources; on failure the else branch
     * invokes it.
     */
    fun fetchManifestResource(manifestUrl: String,callback: ((Int, String?, Any?) -> Unit)?) {
        NighthawkManager.updateManifest(manifestUrl,86400,{success, errorMessage, result ->
            var resourceJson = result as? String
            if (success && resourceJson != null && resourceJson.isNotEmpty()) {
                NighthawkManager.updateResourceMapWithJson(manifestUrl,resourceJson);
                NighthawkLogger.log(mapOf("stage" to "getCaprManifest-fetchManifest notTopPage has no cache","url" to manifestUrl))
                // The manifest JSON itself is passed as the url argument, so on success the
                // callback receives this JSON as its result.
                prefetchSyncResources(resourceJson,86400,callback);
            } else {
                NighthawkLogger.log(mapOf("stage" to "fetchManifestError","errorMessage" to errorMessage,"url" to manifestUrl))
                callback?.invoke(1,errorMessage,null);
            }
        })
    }


    /**
     * Runs synchronously on the caller's thread, unlike the launching methods below. It fails with
     * code 1 when the key is missing or when its value is not a non-empty String; an Int 5, for
     * example, fails the safe cast.
     */
    fun getOperationType(params: Map<String, Any>?,callback: ((Int, String?, Any?) -> Unit)?) {
        if (params == null || !params.containsKey("operationType")) {
            NighthawkLogger.log(mapOf("stage" to "getPrefetchDataParamsError"))
            callback?.invoke(1, "params invalided", null)
            return
        }
        val operationType = params["operationType"] as? String
        if (operationType == null || operationType.isEmpty()) {
            NighthawkLogger.log(mapOf("stage" to "getOperationTypeError"))
            callback?.invoke(1, "operationType invalided", null)
            return
        }

        // With no handler registered the whole expression is null, so a missing handler and a null
        // or empty handler result all end in the "result null" branch.
        var operationTypeResult = OperationTypeProvider.getOperationTypeHandler()?.invoke(operationType)
        if (operationTypeResult == null || operationTypeResult.isEmpty()) {
            NighthawkLogger.log(mapOf("stage" to "getOperationTypeResultError","operationType" to operationType))
            callback?.invoke(1, "result null", null)
            return
        }
        callback?.invoke(0, null, operationTypeResult)
    }


    /**
     * Validates pageUrl, derives both a manifest URL and a main document URL from it, then asks
     * NighthawkManager whether the manifest changed. The main document URL is only checked for
     * presence; checkManifestUpdate receives null as its second argument.
     */
    fun checkNeedReloadPage(params: Map<String, Any>?,callback: ((Int, String?, Any?) -> Unit)?) {
        GlobalScope.launch(Dispatchers.IO){
            if (params == null || !params.containsKey("pageUrl")) {
                NighthawkLogger.log(mapOf("stage" to "checkNeedReloadHomeParamsError"))
                callback?.invoke(1, "params invalided", null)
                return@launch
            }

            val homePageUrl = params["pageUrl"] as? String
            if (homePageUrl == null || homePageUrl.isEmpty()) {
                NighthawkLogger.log(mapOf("stage" to "checkNeedReloadHomePageUrlError"))
                callback?.invoke(1, "pageUrl invalided", null)
                return@launch
            }

            var manifestUrl =  UrlUtils.getManifestUrl(homePageUrl)
            if (manifestUrl == null || manifestUrl.isEmpty()) {
                NighthawkLogger.log(mapOf("stage" to "checkNeedReloadHomePageUrlError","pageUrl" to homePageUrl))
                callback?.invoke(1, "manifestUrl invalided", null)
                return@launch
            }

            var mainDocumentUrl = UrlUtils.getMainDocumentUrl(homePageUrl)
            if (mainDocumentUrl == null || mainDocumentUrl.isEmpty()) {
                NighthawkLogger.log(mapOf("stage" to "checkNeedReloadHomePageUrlError","pageUrl" to homePageUrl))
                callback?.invoke(1, "mainDocumentUrl invalided", null)
                return@launch
            }

            NighthawkLogger.log(mapOf("stage" to "checkNeedReloadPage checkAndUpdate"))
            NighthawkManager.checkManifestUpdate(manifestUrl,null,object : ManagerCallbacks.ManagerCallback{
                override fun onResult(success: Boolean, errorMessage: String, result: Any?) {
                    if (!success) {
                        callback?.invoke(1,errorMessage,null);
                        NighthawkLogger.log(mapOf("stage" to "checkAndUpdateError","errorMessage" to errorMessage))
                        return
                    }
                    // A true result is reported as true with no reload. A false result first runs
                    // the host reload callback, then reports false, then updates the top manifest
                    // resources.
                    if (result as Boolean) {
                        callback?.invoke(0,null,true)
                        return
                    }
                    ReloadCallbackProvider.getReloadCallback()?.invoke();
                    callback?.invoke(0,null,false);
                    NighthawkManager.updateTopManifestResources();
                }
            })
        }

    }

    /**
     * Resolves the manifest for pageUrl in one of three ways. A top page must already have a
     * cached manifest; a missing or empty cache fails with no fetch. Other pages use the cache
     * when present and then run checkAndUpdate. Without a cache they fall back to
     * fetchManifestResource, which answers the callback.
     */
    fun getCaprManifest(params: Map<String, Any>?,callback: ((Int, String?, Any?) -> Unit)?) {
        GlobalScope.launch(Dispatchers.IO){
            if (params == null || !params.containsKey("pageUrl")) {
                NighthawkLogger.log(mapOf("stage" to "getCaprManifestParamsError"))
                callback?.invoke(1, "params invalided", null)
                return@launch
            }

            val pageUrl = params["pageUrl"] as? String
            if (pageUrl == null || pageUrl.isEmpty()) {
                NighthawkLogger.log(mapOf("stage" to "getCaprManifestPageUrlError"))
                callback?.invoke(1, "pageUrl invalided", null)
                return@launch
            }

            var manifestUrl = UrlUtils.getManifestUrl(pageUrl)
            if (manifestUrl == null || manifestUrl.isEmpty()) {
                NighthawkLogger.log(mapOf("stage" to "getCaprManifestUrlError","url" to pageUrl))
                callback?.invoke(1, "manifestUrl invalided", null)
                return@launch
            }

            val isTopPage = NighthawkManager.isTopPage(pageUrl)

            if (isTopPage) {
                // The cache reader is supplied by the host and may be absent; a null reader yields
                // null and is handled like an empty cache.
                val topManifestJsonCache = ManifestCacheProvider.getManifestCacheReader()?.invoke(manifestUrl)
                if (topManifestJsonCache == null || topManifestJsonCache.isEmpty()) {
                    NighthawkLogger.log(mapOf("stage" to "getCaprManifest topManifestJsonCacheError","url" to pageUrl))
                    callback?.invoke(1,"topManifestJsonCacheError",null);
                    // With no cached manifest there is no version to read, so the version entry is
                    // logged with "-".
                    NighthawkLogger.log(mapOf("stage" to "uploadVersion","remote_version" to "-","url" to pageUrl))
                    return@launch
                }

                NighthawkLogger.log(mapOf("stage" to "getCaprManifest-topPage","url" to pageUrl))

                NighthawkManager.updateResourceMapWithJson(manifestUrl,topManifestJsonCache)
                // The caller is answered before the remote version is read and logged.
                callback?.invoke(0,"",topManifestJsonCache)
                var remoteVersionStr = UrlUtils.getRemoteVersion(topManifestJsonCache)
                if (remoteVersionStr != null && remoteVersionStr.isNotEmpty()) {
                    NighthawkLogger.log(mapOf("stage" to "uploadVersion","remote_version" to remoteVersionStr,"url" to pageUrl))
                }
                return@launch
            }

            val notTopManifestJsonCache = ManifestCacheProvider.getManifestCacheReader()?.invoke(manifestUrl);
            if (notTopManifestJsonCache == null || notTopManifestJsonCache.isEmpty()) {
                // The callback is handed on and answered by the fetch chain rather than here.
                fetchManifestResource(manifestUrl,callback)
                NighthawkLogger.log(mapOf("stage" to "uploadVersion","remote_version" to "-","url" to pageUrl))
                return@launch
            }
            NighthawkLogger.log(mapOf("stage" to "getCaprManifest-notTopPage has cache","url" to manifestUrl))

            NighthawkManager.updateResourceMapWithJson(manifestUrl,notTopManifestJsonCache);
            callback?.invoke(0,"",notTopManifestJsonCache)
            // The manifest URL is passed as checkAndUpdate's pageUrl. This runs after the
            // callback, so the caller gets the cached copy without waiting on the update check.
            checkAndUpdate(manifestUrl,86400)
            var remoteVersionStr = UrlUtils.getRemoteVersion(notTopManifestJsonCache)
            if (remoteVersionStr != null && remoteVersionStr.isNotEmpty()) {
                NighthawkLogger.log(mapOf("stage" to "uploadVersion","remote_version" to remoteVersionStr,"url" to pageUrl))
            }
        }
    }

    /**
     * Derives a main document URL from pageUrl and returns silently if there is none. Otherwise it
     * asks NighthawkManager whether the manifest changed; only a successful false result calls
     * refreshResources with the given expiry. Failures are only logged, since there is no callback
     * to report them to.
     */
    fun checkAndUpdate(pageUrl: String, cacheExpire: Long?) {
        var manifestUrl =  UrlUtils.getMainDocumentUrl(pageUrl)
        if (manifestUrl == null || manifestUrl.isEmpty()) {
            NighthawkLogger.log(mapOf("stage" to "checkAndUpdateUrlError","pageUrl" to pageUrl))
            return
        }

        NighthawkLogger.log(mapOf("stage" to "notTop20 checkAndUpdate"))

        NighthawkManager.checkManifestUpdate(pageUrl,manifestUrl,object : ManagerCallbacks.ManagerCallback{
            override fun onResult(success: Boolean, errorMessage: String, result: Any?) {
                if (!success) {
                    NighthawkLogger.log(mapOf("stage" to "checkAndUpdateError","errorMessage" to errorMessage))
                    return
                }

                if (result as Boolean) {
                    return
                }
                NighthawkManager.refreshResources(pageUrl,cacheExpire)
            }
        })
    }

    /**
     * Extracts sync source URLs from url and downloads them. With none to fetch it succeeds at
     * once, returning url as the result. A failed download reports code 1 and never attempts the
     * async sources.
     */
    fun prefetchSyncResources(url: String, cacheExpire: Long?,callback: ((Int, String?, Any?) -> Unit)?) {
        val sourceArr = UrlUtils.getSyncSources(url)
        if (sourceArr == null || sourceArr.isEmpty()){
            callback?.invoke(0,null,url)
            return
        }
        NighthawkManager.updateResources(sourceArr,cacheExpire,object:ManagerCallbacks.ManagerCallback{
            override fun onResult(success: Boolean, errorMessage: String, result: Any?) {
                if (!success) {
                    NighthawkLogger.log(mapOf("stage" to "syncResourceDownloadError","errorMessage" to errorMessage))
                    callback?.invoke(1,"syncResource download error",null)
                    return
                }

                NighthawkLogger.log(mapOf("stage" to "getCaprManifest notTopPage fetchSyncSource success"))
                // Async sources start only after the sync ones succeed, and their outcome never
                // reaches this callback.
                prefetchAsyncSource(url,cacheExpire)
                callback?.invoke(0, "", url)
            }
        })
    }
}
