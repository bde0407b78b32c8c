/*
 * Keeps a shared map from each manifest URL to the resource URLs listed in its JSON, and drives
 * how those resources reach the cache. setupHomePage runs first on a page load: it picks the
 * cover-install, cached, or first-install branch and records isFirstInstall, which
 * setupTopResourceCacheAndMap later reads to choose between caching bundled top-level apps,
 * refreshing them remotely, or only rebuilding the map. The top-level apps come from the "apps"
 * object of the bundled manifest.json read through localApps. Remote fetches go through
 * resourceManager callbacks into updateResources, which refreshes the map and hands the resource
 * list to the cache provider's update callback.
 */
package com.beldanex.gaia.nighthawk.manager

import com.beldanex.devicescore.NighthawkLogger
import com.beldanex.gaia.nighthawk.NighthawkManager
import com.beldanex.gaia.utils.JsonParser
import com.beldanex.gaia.utils.JsonUtils
import com.beldanex.gaia.utils.UrlUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import providers.AssetProvider as LocalFileProvider
import providers.ManifestCacheProvider
import providers.ReloadCallbackProvider
import providers.ResourceCallbackProvider

/**
 * resourceManager performs all fetching, cached reads and resource caching; this class only
 * decides which URLs to pass to it.
 */
class ManifestManager(private val resourceManager: ManagerCallbacks) {

    /**
     * Set only by setupHomePage; setupTopResourceCacheAndMap reads it, so it is false unless
     * setupHomePage has already run.
     */
    private var isFirstInstall = false
    val hasBuildInSourcesKey = "HasBuildInSources"
    /**
     * Maps a manifest URL to that manifest's URL followed by its resource and asset URLs; writes
     * are synchronized on mapLock.
     */
    private val manifestResourceMap = mutableMapOf<String, Array<String>>()
    private val mapLock = Any()
    /**
     * Resources already handed out during the current diff-sync round; updateTopManifestResources
     * resets it to empty, and updateResources grows it under resourcesLock.
     */
    private var syncedResources: Array<String>? = null
    private val resourcesLock = Any()
    /**
     * Makes updateTopManifestResources skip a round while an earlier round's loop is still
     * running.
     */
    private var isUpdating = false
    /**
     * Resource URLs already queued for caching by setManifestResourcesToCache; once set to null,
     * duplicates are no longer skipped.
     */
    private var loadedResources: Array<String>? = arrayOf()
    private val loadedLock = Any()
    /**
     * Every remoteUrl seen in the bundled apps, filled by the first full isTopPage scan so later
     * calls can use the fast path.
     */
    private var topPageResources: Array<String> = arrayOf<String>()

    /**
     * Reports whether the manifest for url is one of the top-level apps. A URL already containing
     * "manifest.json" is used as is; otherwise its manifest URL is derived.
     */
    fun isTopPage(url: String): Boolean {
        val manifestUrl = if (url.contains("manifest.json")) {
            url
        } else {
            UrlUtils.getManifestUrl(url)
        }

        if (manifestUrl.isNullOrEmpty()
        ) { return false }

        // 快速路径：检查topPageResources
        if (topPageResources.isNotEmpty()) {
            // Once populated, membership in the cached list decides the result without reading the
            // bundled manifest again.
            return topPageResources.contains(manifestUrl)
        }

        // 从bundle中解析所有remoteUrl
        val apps = localApps
        if (apps.isNullOrEmpty()) {
            NighthawkLogger.log(
                    mapOf("stage" to "appsFromManifestIsTopPageError")
            )
            return false
        }

        var isTopPage = false

        // The loop does not stop at a match, because it also records every app's remoteUrl for
        // later fast-path checks.
        for (key in apps.keys) {
            val appItem = JsonUtils.getJsonObject(apps, key) ?: continue

            val remoteUrl = JsonUtils.getString(appItem, "remoteUrl") ?: continue

            if (!topPageResources.contains(remoteUrl)) {
                topPageResources = topPageResources + remoteUrl
            }

            if (remoteUrl == manifestUrl) {
                isTopPage = true
            }
        }
        return isTopPage
    }

    fun hasManifest(manifestUrl: String): Boolean {
        return manifestResourceMap.containsKey(manifestUrl)
    }

    /**
     * Returns false when the manifest is unknown or its list is empty.
     */
    fun containsResource(manifestUrl: String, resourceUrl: String): Boolean {
        val resources = manifestResourceMap[manifestUrl]
        return resources?.isNotEmpty() == true && resources.contains(resourceUrl)
    }

    /**
     * Adapts a resourceManager fetch result to the caller's callback. On success the manifest text
     * refreshes the map with isRefresh false, so no resources are pushed to the cache update
     * callback.
     */
    internal class FetchCallback(
            private val callback: ((Boolean, String, String?) -> Unit)?,
            private val manager: ManifestManager,
            private val url: String,
            private val ttl: Long?
    ) : ManagerCallbacks.ManagerCallback {
        override fun onResult(success: Boolean, errorMessage: String, data: Any?) {
            // Only a non-empty String counts as a usable manifest; any other outcome passes null
            // data to the caller, keeping the success flag and message as received.
            if (success && data is String && data.isNotEmpty()) {
                manager.updateResources(url, data, false, true, ttl, false)
                callback?.invoke(success, errorMessage, data)
            } else {
                callback?.invoke(success, errorMessage, null)
            }
        }
    }

    fun fetchManifest(
            url: String,
            ttl: Long?,
            callback: ((Boolean, String, String?) -> Unit)?
    ) {
        // The second argument is true here, while syncRemoteManifest passes false for the same
        // call.
        resourceManager.fetchAsync(url, true, ttl, FetchCallback(callback, this, url, ttl))
    }

    /**
     * Each of the four derived URLs must be non-empty before any cache state is touched; a failure
     * only logs and returns.
     */
    fun setupHomePage(firstLoadPageUrl: String) {
        val homePageMainDocumentUrl = UrlUtils.getMainDocumentUrl(firstLoadPageUrl)
        if (homePageMainDocumentUrl.isNullOrEmpty()) {
            NighthawkLogger.log(mapOf("stage" to "homeMainDocumentUrlError-Null"))
            return
        }

        val homeManifestUrl = UrlUtils.getManifestUrl(firstLoadPageUrl)
        if (homeManifestUrl.isNullOrEmpty()) {
            NighthawkLogger.log(mapOf("stage" to "manifestUrlError-Null"))
            return
        }

        val localHomeMainDocumentUrl = UrlUtils.toLocalPath(homePageMainDocumentUrl)
        if (localHomeMainDocumentUrl.isNullOrEmpty()) {
            NighthawkLogger.log(mapOf("stage" to "homeMainDocumentLocalUrlErrorNull"))
            return
        }

        val localHomeManifestUrl = UrlUtils.toLocalPath(homeManifestUrl)
        if (localHomeManifestUrl.isNullOrEmpty()) {
            NighthawkLogger.log(mapOf("stage" to "homeManifestLocalUrlErrorNull"))
            return
        }

        try {
            // A cover installation takes priority: all cached content is removed and the built-in
            // flag is set to "true" so the next launch takes the cached branch.
            if (ReloadCallbackProvider.getCoverInstallationFlag()?.invoke() == "true") {

                ManifestCacheProvider.getRemoveAllCache()?.invoke()
                ResourceCallbackProvider.getUpdateCallback()?.invoke(null, hasBuildInSourcesKey, "true",null)
                NighthawkLogger.log(
                        mapOf("stage" to "setupHome-appCoverInstallation:removeAllCache")
                )
                return
            }

            // The built-in flag is stored as the string "true"; any other value, including null
            // from a missing callback, falls through to the first-install check.
            val hasBuildInSourcesResult =
                    ResourceCallbackProvider.getQueryCallback()?.invoke(null, hasBuildInSourcesKey)
            if (hasBuildInSourcesResult == "true") {
                setupHomeWithCache(homeManifestUrl)
                return
            }

            isFirstInstall = ReloadCallbackProvider.getFirstInstallFlag()?.invoke() == "true"
            NighthawkLogger.log(mapOf("stage" to "setupHome-isAppFirstTimeInstallation:${isFirstInstall}"))


            // Built-in resources are copied only on a first install; a launch that is neither a
            // cover install, nor flagged, nor first install only logs.
            if (isFirstInstall) {
                setupBuiltInResources(localHomeManifestUrl,homeManifestUrl)
            }else{
                NighthawkLogger.log(mapOf("stage" to "setupHomeError:notFirst&notCoverInstallation&notHasBuildInSources"))
            }
        } catch (err: Exception) {
            var errorMessage = err.message
            if (errorMessage.isNullOrEmpty()) errorMessage = "setupHomePageResourceError"
            NighthawkLogger.log(
                    mapOf(
                            "stage" to "setupHomePageResourceError",
                            "exception" to errorMessage
                    )
            )
        }
    }

    /**
     * With cached manifest content the map is rebuilt locally; without it the manifest is fetched
     * again and every resource it lists is passed to updateResources.
     */
    private fun setupHomeWithCache(manifestUrl: String) {
        val jsonString = resourceManager.getCachedContent(manifestUrl)
        if (jsonString?.isNotEmpty() == true) {
            NighthawkLogger.log(mapOf("stage" to "setupHome-hasCache"))
            updateResourcesMap(manifestUrl, jsonString)
        } else {
            NighthawkLogger.log(
                    mapOf("stage" to "setupHomeError-hasBuildInButHasNoCache")
            )
            // 30 * 24 * 60 * 60 = 2,592,000, the number of seconds in 30 days; the same TTL is
            // used for the resource update that follows.
            NighthawkManager.updateManifest(manifestUrl, 30 * 24 * 60 * 60L) { success, errMsg, result ->
                if (!(success && result?.isNotEmpty() == true)) {
                    NighthawkLogger.log(
                            mapOf("stage" to "setupHome-fetchManifestError:$errMsg")
                    )
                    return@updateManifest
                }

                val allResources =
                        NighthawkManager.updateResourceMapWithJson(manifestUrl, result)
                if (allResources.isNullOrEmpty()) {
                    NighthawkLogger.log(mapOf("stage" to "setupHome-allResourcesNull"))
                    return@updateManifest
                }

                NighthawkManager.updateResources(allResources, 30 * 24 * 60 * 60L, null)
            }
        }
    }

    /**
     * Skipped on a cover installation, where setupTopResourceCacheAndMap already refreshes the
     * top-level apps.
     */
    fun handleTailTask(firstLoadUrl: String) {
        if (ReloadCallbackProvider.getCoverInstallationFlag()?.invoke() == "true") {
            return
        }
        val homeManifestUrl = UrlUtils.getManifestUrl(firstLoadUrl)
        if (homeManifestUrl.isNullOrEmpty()) {
            NighthawkLogger.log(
                    mapOf(
                            "stage" to "handleTailTask-manifestUrlErrorNull",
                            "url" to firstLoadUrl
                    )
            )
            return
        }

        NighthawkLogger.log(
                mapOf("stage" to "handleTailTask:checkUpdate")
        )
        resourceManager.checkUpdate(
                homeManifestUrl,
                null,
                null,
                object : ManagerCallbacks.ManagerCallback {

                    // A failed check ends here. A true data value also ends here, and only false
                    // triggers the reload callback followed by a remote refresh of all top-level
                    // manifests.
                    override fun onResult(success: Boolean, errorMessage: String, data: Any?) {
                        if (!success) return

                        if (data as Boolean) return

                        ReloadCallbackProvider.getReloadCallback()?.invoke()
                        updateTopManifestResources()
                    }
                }
        )
    }

    /**
     * Runs on a background coroutine, so its branch is chosen from isFirstInstall as set by an
     * earlier setupHomePage call.
     */
    fun setupTopResourceCacheAndMap(firstLoadUrl: String) {
        GlobalScope.launch(Dispatchers.Default) {
            if (ReloadCallbackProvider.getCoverInstallationFlag()?.invoke() == "true") {
                NighthawkLogger.log(
                        mapOf(
                                "stage" to "handleTailTask-AppCoverInstallationUpdate"
                        )
                )
                NighthawkManager.updateTopManifestResources()
            } else if (isFirstInstall) {
                NighthawkLogger.log(
                        mapOf("stage" to "handleTailTask-setLocalTopResourcesToCache")
                )
                setLocalTopResourcesToCache(firstLoadUrl)
            } else {
                updateTopResourceMap(firstLoadUrl)
            }
        }
    }

    /**
     * Joins the work directory and a relative path with "/"; for example "app/manifest.json"
     * becomes workDirectory + "/app/manifest.json".
     */
    private fun toLocalUrl(path: String): String {
        return NighthawkManager.getWorkDirectory() + "/" + path
    }

    /**
     * For each top-level app other than the home page, loads its manifest from resourceManager
     * with a 30-day TTL and rebuilds its map entry. It copies nothing to the local cache.
     */
    fun updateTopResourceMap(firstLoadUrl: String) {
        val apps = localApps
        if (apps.isNullOrEmpty()) {
            NighthawkLogger.log(
                    mapOf("stage" to "updateTopResourceMap-appsFromManifestJsonError")
            )
            return
        }
        NighthawkLogger.log(mapOf("stage" to "updateTopResourceMap"))

        for (key in apps.keys) {
            val appItem = JsonUtils.getJsonObject(apps, key)
            val remoteManifestUrl = appItem?.let { JsonUtils.getString(it, "remoteUrl") }
            if (remoteManifestUrl.isNullOrEmpty()) {
                NighthawkLogger.log(
                        mapOf(
                                "stage" to
                                        "updateTopResourceMap-setLocalTopResourcesToCacheError-remoteManifestUrlNull",
                                "app" to "$appItem"
                        )
                )
                continue
            }

            val resourceMainDocumentUrl = UrlUtils.getMainDocumentUrl(remoteManifestUrl)
            if (resourceMainDocumentUrl.isNullOrEmpty()) {
                NighthawkLogger.log(
                        mapOf(
                                "stage" to "updateTopResourceMap-resourceMainDocumentUrlError-Null",
                                "url" to remoteManifestUrl
                        )
                )
                continue
            }

            val homePageMainDocumentUrl = UrlUtils.getMainDocumentUrl(firstLoadUrl)
            // The home app is skipped because setupHomePage already handled its manifest.
            if (homePageMainDocumentUrl == resourceMainDocumentUrl) continue

            // Returns the content directly, unlike fetchAsync; a null or empty result skips just
            // this app.
            val cacheStr = resourceManager.fetchContent(remoteManifestUrl, true, 30 * 24 * 60 * 60L)
            if (cacheStr.isNullOrEmpty()) {
                NighthawkLogger.warn(
                        "Nighthawk",
                        mapOf(
                                "stage" to "updateTopResourceMap-fetchSyncError",
                                "remoteManifestUrl" to remoteManifestUrl
                        )
                )
                continue
            }

            updateResourcesMap(remoteManifestUrl, cacheStr)
        }
    }

    /**
     * The home app's eTag comes from the "Home" key of the bundled apps and is attached only to
     * the manifest entry when cached.
     */
    private fun setupBuiltInResources(
        localHomeManifestUrl: String,
        homeManifestUrl: String
    ) {
        GlobalScope.launch(Dispatchers.Default) {
            val eTag = getETag("Home")
            val builtInResourceDataString = LocalFileProvider.getReader()?.invoke(toLocalUrl(localHomeManifestUrl))
            // If the bundled home manifest is missing, the built-in flag is not set, so a later
            // launch does not take the cached branch.
            if (builtInResourceDataString.isNullOrEmpty()) {
                NighthawkLogger.log(
                        mapOf(
                                "stage" to "setupHome:localManifestJsonErrorNull",
                                "url" to localHomeManifestUrl
                        )
                )
                return@launch
            }

            // The flag is written before the caching calls, so it is already set even if caching
            // the resources fails.
            ResourceCallbackProvider.getUpdateCallback()
                    ?.invoke(null, hasBuildInSourcesKey, "true",null)
            NighthawkLogger.log(
                    mapOf(
                            "stage" to
                                    "setupHome:firstInstallationBuildIn & kHasBuildInSources=true"
                    )
            )
            setManifestResourcesToCache(
                manifestUrl = homeManifestUrl,
                data = builtInResourceDataString,
                eTag = eTag,
                ttl = null
            )
        }
    }

    /**
     * Copies each bundled top-level app's manifest and resources, except the app whose main
     * document matches excludeUrl, into the cache via setManifestResourcesToCache, without eTags
     * or a TTL.
     */
    fun setLocalTopResourcesToCache(excludeUrl: String) {
        try {
            val apps = localApps
            if (apps.isNullOrEmpty()) {
                NighthawkLogger.log(mapOf("stage" to "appsFromManifestJsonError"))
                return
            }
            NighthawkLogger.log(mapOf("stage" to "setLocalTopResourcesToCache"))

            for (key in apps.keys) {
                val appItem = JsonUtils.getJsonObject(apps, key)
                val remoteManifestUrl = appItem?.let { JsonUtils.getString(it, "remoteUrl") }
                if (remoteManifestUrl.isNullOrEmpty()) {
                    NighthawkLogger.log(
                            mapOf(
                                    "stage" to
                                            "setLocalTopResourcesToCacheError-remoteManifestUrlNull",
                                    "app" to "$appItem"
                            )
                    )
                    continue
                }

                val resourceMainDocumentUrl = UrlUtils.getMainDocumentUrl(remoteManifestUrl)
                if (resourceMainDocumentUrl.isNullOrEmpty()) {
                    NighthawkLogger.log(
                            mapOf(
                                    "stage" to "resourceMainDocumentUrlError-Null",
                                    "url" to remoteManifestUrl
                            )
                    )
                    continue
                }

                val homePageMainDocumentUrl = UrlUtils.getMainDocumentUrl(excludeUrl)
                if (homePageMainDocumentUrl == resourceMainDocumentUrl) continue

                // The main document's local path only needs to resolve; the app's manifest path is
                // what gets read.
                val localResourceMainDocumentUrl =
                        UrlUtils.toLocalPath(resourceMainDocumentUrl)
                if (localResourceMainDocumentUrl.isNullOrEmpty()) {
                    NighthawkLogger.log(
                            mapOf(
                                    "stage" to "mainDocumentLocalUrlErrorNull",
                                    "url" to resourceMainDocumentUrl
                            )
                    )
                    continue
                }

                val localManifestUrl = UrlUtils.toLocalPath(remoteManifestUrl)
                if (localManifestUrl.isNullOrEmpty()) {
                    NighthawkLogger.log(
                            mapOf(
                                    "stage" to "manifestLocalUrlErrorNull",
                                    "url" to resourceMainDocumentUrl
                            )
                    )
                    continue
                }

                val jsonString = LocalFileProvider.getReader()?.invoke(toLocalUrl(localManifestUrl))
                if (jsonString.isNullOrEmpty()) {
                    NighthawkLogger.log(
                            mapOf(
                                    "stage" to "localManifestJsonErrorNull",
                                    "url" to localManifestUrl
                            )
                    )
                    continue
                }

                setManifestResourcesToCache(
                    manifestUrl = remoteManifestUrl,
                    data = jsonString,
                    eTag = null,
                    ttl = null
                )
            }
            // Clearing the list after this pass turns off duplicate skipping for later
            // setManifestResourcesToCache calls.
            synchronized(loadedLock) { loadedResources = null }
        } catch (err: Exception) {
            var errorMessage = err.message
            if (errorMessage.isNullOrEmpty()) errorMessage = "setLocalTopResourcesToCacheError"
            NighthawkLogger.warn(
                    "Nighthawk",
                    mapOf(
                            "stage" to "setLocalTopResourcesToCacheError",
                            "exception" to errorMessage
                    )
            )
        }
    }

    /**
     * Starts a remote re-sync of every top-level manifest on a background coroutine, with diff
     * sync turned on so a resource shared by several apps is handed out once per round.
     */
    fun updateTopManifestResources() {
        GlobalScope.launch(Dispatchers.Default) {
            if (isUpdating) {
                NighthawkLogger.log(mapOf("stage" to "updateTopManifestResources isUpdating return"))
                return@launch
            }

            // The flag is cleared on both exits from this block; an exception thrown inside the
            // loop would leave it set.
            isUpdating = true
            val apps = localApps
            if (apps.isNullOrEmpty()) {
                isUpdating = false
                NighthawkLogger.log(mapOf("stage" to "appsFromManifestJsonError"))
                return@launch
            }

            // An empty array makes the first manifest synced in this round take the branch in
            // updateResources that stores its whole list.
            syncedResources = null
            syncedResources = arrayOf()
            NighthawkLogger.log(mapOf("stage" to "updateTopManifestResources"))

            for (key in apps.keys) {
                val appItem = JsonUtils.getJsonObject(apps, key)
                val remoteManifestUrl = appItem?.let { JsonUtils.getString(it, "remoteUrl") }

                if (remoteManifestUrl.isNullOrEmpty()) {
                    NighthawkLogger.log(
                            mapOf(
                                    "stage" to "remoteManifestUrlError",
                                    "app" to "$appItem"
                            )
                    )
                    continue
                }

                val resourceMainDocumentUrl = UrlUtils.getMainDocumentUrl(remoteManifestUrl)
                if (resourceMainDocumentUrl.isNullOrEmpty()) {
                    NighthawkLogger.log(
                            mapOf(
                                    "stage" to "checkAndUpdateUrlError",
                                    "pageUrl" to remoteManifestUrl
                            )
                    )
                    continue
                }

                // This only starts an asynchronous fetch, so isUpdating is cleared once the
                // requests are started, not when their results arrive.
                syncRemoteManifest(remoteManifestUrl, null, true)
            }
            isUpdating = false
        }
    }

    /**
     * Fetches a manifest and, on success, refreshes its map entry and pushes its resources with
     * isRefresh true and isNeedUpload false; a failure is only logged.
     */
    fun syncRemoteManifest(
            remoteManifestUrl: String,
            ttl: Long?,
            isDiffSync: Boolean
    ) {
        resourceManager.fetchAsync(
                remoteManifestUrl,
                false,
                ttl,
                object : ManagerCallbacks.ManagerCallback {
                    override fun onResult(success: Boolean, errorMessage: String, data: Any?) {
                        if (success && data is String && data.isNotEmpty()) {
                            updateResources(
                                remoteManifestUrl,
                                data,
                                true,
                                false,
                                ttl,
                                isDiffSync
                            )
                        } else {
                            NighthawkLogger.log(
                                mapOf(
                                    "stage" to "syncTaskError",
                                    "errorMessage" to errorMessage,
                                    "url" to remoteManifestUrl
                                )
                            )
                        }
                    }

                }
            )
    }

    /**
     * Registers the manifest in the map, then asks resourceManager to copy each listed URL to its
     * local path under the work directory. Only the manifest URL itself carries the given eTag;
     * every other resource gets null.
     */
    private fun setManifestResourcesToCache(
            manifestUrl: String,
            data: String,
            eTag: String?,
            ttl: Long?
    ) {
        val allResources = updateResourcesMap(manifestUrl, data)
        NighthawkLogger.log(
                mapOf(
                        "stage" to "setManifestResourcesToCache",
                        "manifestUrl" to manifestUrl,
                        "count" to "${allResources.size}"
                )
        )

        for (resource in allResources) {
            // While loadedResources is non-null, a URL already queued by an earlier manifest is
            // skipped, so resources shared between apps are cached once.
            val isLoaded = synchronized(loadedLock) {
                if (loadedResources?.contains(resource) == true) {
                    true
                } else {
                    // A null list stays null, so nothing is tracked once setLocalTopResourcesToCache has
                    // cleared it.
                    loadedResources = if (loadedResources != null) loadedResources!! + resource else null
                    false
                }
            }
            if (isLoaded) continue

            // A resource whose local path cannot be derived is skipped, but it has already been
            // added to loadedResources.
            val localPath = UrlUtils.toLocalPath(resource)
            if (localPath.isNullOrEmpty()) {
                NighthawkLogger.log(mapOf("stage" to "setLocalResourcesToCacheError", "url" to resource))
                continue
            }

            if (resource == manifestUrl) {
                resourceManager.cacheResource(
                        url = resource,
                        destinationUrl = toLocalUrl(localPath),
                        eTag = eTag,
                        ttl = ttl
                )
            } else {
                resourceManager.cacheResource(
                        url = resource,
                        destinationUrl = toLocalUrl(localPath),
                        eTag = null,
                        ttl = ttl
                )
            }
        }
    }

    /**
     * Reads the "eTag" of the given app from the bundled manifest and removes every backslash, so
     * a value stored as \"abc\" becomes "abc".
     */
    fun getETag(appKey: String): String? {
        val apps = localApps
        if (apps.isNullOrEmpty()) {
            NighthawkLogger.log(mapOf("stage" to "getETagError-appsNull"))
            return null
        }
        val appItem = JsonUtils.getJsonObject(apps, appKey)
        return appItem?.let { JsonUtils.getString(it, "eTag") }?.replace("\\", "")
    }

    /**
     * Builds the list as the manifest URL first, then resource URLs, then asset URLs. For example,
     * resources [r1] and assets [a1, a2] give [manifestUrl, r1, a1, a2]. Empty JSON, or a URL
     * without "manifest.json", returns an empty array and leaves the map unchanged.
     */
    fun updateResourcesMap(manifestUrl: String, jsonStr: String?): Array<String> {
        if (jsonStr.isNullOrEmpty()) {
            NighthawkLogger.log(
                    mapOf(
                            "stage" to "updateResourcesMap ManifestJsonStringErrorNull",
                            "url" to manifestUrl
                    )
            )
            return arrayOf()
        }

        if (!manifestUrl.contains("manifest.json")) {
            NighthawkLogger.log(
                    mapOf("stage" to "updateResourcesMapUrlError", "url" to manifestUrl)
            )
            return arrayOf()
        }

        val resources = UrlUtils.getResourceUrls(jsonStr)
        val assets = UrlUtils.getAssetUrls(jsonStr)
        // Because the manifest URL is always first, a valid call stores an entry with at least one
        // element.
        var allResources = arrayOf(manifestUrl)
        if (!resources.isNullOrEmpty()) allResources += resources
        if (!assets.isNullOrEmpty()) allResources += assets

        if (allResources.isNotEmpty()) {
            // A later call for the same manifest replaces its whole entry rather than merging.
            synchronized(mapLock) { manifestResourceMap[manifestUrl] = allResources }
        }
        return allResources
    }

    /**
     * Always refreshes the map entry. isRefresh false stops there; otherwise the list, reduced to
     * unseen items when isDiffSync is set, goes to the cache provider's update callback with
     * isNeedUpload and the TTL.
     */
    fun updateResources(
            manifestUrl: String,
            data: String?,
            isRefresh: Boolean,
            isNeedUpload: Boolean,
            ttl: Long?,
            isDiffSync: Boolean
    ) {
        val newItemsArray = updateResourcesMap(manifestUrl, data)

        if (!isRefresh) {
            NighthawkLogger.log(mapOf("stage" to "updateResources isRefresh no return}"))
            return
        }

        var finalResources = newItemsArray
        // Example: syncedResources [a, b] and new list [m, b, c] give the difference [m, c], which
        // is pushed, and syncedResources becomes [a, b, m, c].
        if (isDiffSync) {
            // 仅下发本轮尚未同步过的资源
            synchronized(resourcesLock) {
                val synced = syncedResources
                // A null or empty record means nothing has been synced yet this round, so the full
                // new list is both pushed and recorded.
                finalResources = if (!synced.isNullOrEmpty()) {
                    val syncedSet = synced.toSet()
                    val difference = ArrayList<String>()
                    for (item in newItemsArray) {
                        if (!syncedSet.contains(item)) difference.add(item)
                    }
                    syncedResources = if (synced != null) {
                        synced + difference.toTypedArray()
                    } else {
                        difference.toTypedArray()
                    }
                    difference.toTypedArray()
                } else {
                    syncedResources = newItemsArray
                    newItemsArray
                }
            }
        }

        // A missing TTL defaults to 2,592,000, the number of seconds in 30 days.
        val opTtl = ttl ?: 30 * 24 * 60 * 60L
        NighthawkLogger.log(
                mapOf("stage" to "updateResources,newItemsArray count:${finalResources.size}")
        )
        ManifestCacheProvider.getUpdateResourcesCallback()?.invoke(finalResources, isNeedUpload, opTtl, null)
    }

    /**
     * Re-reads and parses manifest.json in the work directory on every access, since nothing is
     * cached. It returns the "apps" object, or null when the file is empty or unreadable, has no
     * "apps" key, or that object has no entries.
     */
    val localApps: JsonObject?
        get() {
            // The name manifestUrl holds the file's text here, not a URL.
            val manifestUrl = LocalFileProvider.getReader()?.invoke("${toLocalUrl("manifest.json")}")

            if (manifestUrl.isNullOrEmpty()) {
                NighthawkLogger.log(mapOf("stage" to "localManifestJsonError"))
                return null
            }

            val manifestJson = JsonParser.parseObject(manifestUrl)
            if (!manifestJson.containsKey("apps")) {
                NighthawkLogger.log(mapOf("stage" to "localManifestJsonParseError"))
                return null
            }

            val apps = JsonUtils.getJsonObject(manifestJson, "apps")
            if (apps.isNullOrEmpty() || apps.keys.isEmpty()) {
                NighthawkLogger.log(mapOf("stage" to "appsParseError"))
                return null
            }

            return apps
        }
}
