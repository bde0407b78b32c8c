/*
 * Connects the NighthawkHelper page-resource engine to the app's sync, network, download-session,
 * asset, RPC and key-value services by registering lambdas on its delegate providers, and then
 * serves WebView requests from it. init() calls registerDelegates() first, so every provider is
 * set before NighthawkHelper.init() runs, and it loads the index only while
 * H5OnlineManager.isEnabled. At request time, interceptRequest turns a URL into a UrlHolder, asks
 * NighthawkHelper.load for bytes and wraps them with buildResponse, which picks headers and a MIME
 * type from the URL text. The "nighthawk_resource" store is shared: resource downloads write file
 * paths keyed by MD5 of the file id, and the manifest validator writes manifest md5 values keyed
 * by MD5 of a URL.
 */
package com.beldanex.fans.nighthawk

import android.webkit.WebResourceResponse
import com.alibaba.fastjson.JSONArray
import com.alipay.mobile.common.transport.utils.NetworkUtils
import com.alipay.mobile.common.utils.MD5Util
import com.alipay.mobile.framework.service.ext.SimpleRpcService
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.foundation.sync.FansSync
import com.beldanex.fans.remas.DefaultSessionHolder
import com.jaltenia.remas.meta.CachePolicy
import com.beldanex.fans.remas.util.ThreadUtils
import com.beldanex.fans.util.ConfigUtil
import com.beldanex.fans.util.H5OnlineManager
import com.beldanex.fans.util.convertToString
import com.beldanex.gaia.nighthawk.NighthawkHelper
import com.beldanex.gaia.utils.AppInfo
import com.beldanex.gaia.utils.JsonHelper
import com.beldanex.gaia.utils.TextUtil
import com.mpaas.mas.adapter.api.MPLogger
import com.mpaas.mgs.adapter.api.MPRpc
import com.mpaas.nebula.adapter.api.MPNebula
import download.DownloadFile
import download.DownloadProgress
import download.DownloadResult
import callback.DownloadCallback
import com.beldanex.fans.foundation.storage.KvStorage
import request.UrlHolder
import providers.AssetProvider
import providers.ManifestCacheProvider
import providers.NetworkProvider
import providers.OperationTypeProvider
import providers.ReloadCallbackProvider
import providers.RpcProvider
import providers.SyncProvider
import java.io.ByteArrayInputStream
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.HashMap
import kotlin.coroutines.resume
import kotlin.io.readBytes
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import okio.ByteString.Companion.toByteString

object NighthawkManager {
    /**
     * Must match the whole URL, so a query after the extension fails: "a.png?x=1" does not match,
     * and only the afts checks in isResourceAllowed can then allow it.
     */
    private val resourcePattern = Regex(".*\\.(jpg|jpeg|png|gif|ico|css|js|htm|html|json|gltf)$")
    @JvmStatic
    fun getVersion(): String {
        return if (H5OnlineManager.isEnabled) {
            version
        } else ""
    }

    private var version: String = ""

    fun setVersion(version: String) {
        this.version = version;
    }

    fun init() {
        registerDelegates()
        NighthawkHelper.init()
        if (H5OnlineManager.isEnabled) {
            NighthawkHelper.loadIndex(H5OnlineManager.indexUrl)
        }
    }

    fun registerDelegates() {
        // Each bizId gets a FansSync handler that returns false for a null or empty payload, or
        // when logging or updateBiz throws, and true otherwise. A payload containing "update"
        // anywhere also logs a nighthawk_page_update event before the update is applied.
        SyncProvider.setBizRegistrar { bizId ->
            FansSync.getInstance().registerBiz(bizId) { message ->
                val payload = message.payload
                if (payload.isNullOrEmpty()) {
                    return@registerBiz false
                }
                return@registerBiz try {
                    if (payload.contains("update")) {
                        val eventMap = HashMap<String, String>()
                        eventMap["cmd"] = "update"
                        MPLogger.event("nighthawk_page_update", "fensili", eventMap)
                    }
                    NighthawkHelper.updateBiz(bizId, payload)
                    true
                } catch (e: Throwable) {
                    false
                }
            }
        }
        NetworkProvider.setNetworkChecker {
            NetworkUtils.isNetworkAvailable(AppContextHolder.get())
        }
        // Posted on the ThreadUtils handler so the caller is not blocked; the outcome arrives only
        // through callback, which may be null.
        ManifestCacheProvider.setDownloadText { url, isVerify, maxAge, callback ->
            ThreadUtils.getHandler().post {
                val session = DefaultSessionHolder.session
                val request = DownloadFile(url)
                request.setCacheEnabled(true)
                // With online mode on, the local copy is verified; otherwise ignoreCache is the
                // inverse of isVerify, so isVerify=false bypasses the cache. The batch, bytes and
                // string delegates make the same choice.
                if (H5OnlineManager.isEnabled) {
                    request.setCachePolicy(CachePolicy.VerifyLocalCache)
                } else {
                    request.setIgnoreCache(!isVerify)
                }

                request.setMaxAge(maxAge)
                session.download(request, object : DownloadCallback {
                    override fun onComplete(result: DownloadResult?) {
                        val res = result?.getBytes()
                        // A null result and a result with null bytes both report "download error";
                        // the bytes are decoded with the platform default charset.
                        if (res == null) {
                            callback?.onResult(false, "download error", null)
                        } else {
                            val url = String(res, Charset.defaultCharset())
                            callback?.onResult(true, "", url)
                        }
                    }

                    override fun onProgress(progress: DownloadProgress) {
                    }

                    override fun onStart() {
                    }
                }, 10).start()
            }
        }
        // All URLs go into one downloadBatch. Success reports no data, only that the batch
        // finished, and failure passes on the message.
        ManifestCacheProvider.setDownloadBatch { urls, isVerify, maxAge, callback ->
            ThreadUtils.getHandler().post {
                val requests = ArrayList<DownloadFile>()
                for (url in urls) {
                    val request = DownloadFile(url)
                    request.setCacheEnabled(true)
                    if (H5OnlineManager.isEnabled) {
                        request.setCachePolicy(CachePolicy.VerifyLocalCache)
                    } else {
                        request.setIgnoreCache(!isVerify)
                    }
                    request.setMaxAge(maxAge)
                    requests.add(request)
                }
                DefaultSessionHolder.session.downloadBatch(requests, null, 10)
                    .onSuccess {
                        callback?.onResult(true, "", null)
                    }.onFailure { _, _, msg ->
                        callback?.onResult(false, msg, null)
                    }.start()
            }
        }
        // Runs synchronously on the calling thread and returns null when the download yields no
        // bytes.
        ManifestCacheProvider.setDownloadBytes { url, isVerify, maxAge ->
            val session = DefaultSessionHolder.session
            val request = DownloadFile(url)
            request.setCacheEnabled(true)
            if (H5OnlineManager.isEnabled) {
                request.setCachePolicy(CachePolicy.VerifyLocalCache)
            } else {
                request.setIgnoreCache(!isVerify)
            }
            request.setMaxAge(maxAge)
            session.downloadSync(request, 10).getBytes()
        }
        ManifestCacheProvider.setDownloadString { url, isVerify, maxAge ->
            val session = DefaultSessionHolder.session
            val request = DownloadFile(url)
            request.setCacheEnabled(true)
            if (H5OnlineManager.isEnabled) {
                request.setCachePolicy(CachePolicy.VerifyLocalCache)
            } else {
                request.setIgnoreCache(!isVerify)
            }
            request.setMaxAge(maxAge)
            // Decodes the bytes as UTF-8 through okio, unlike setDownloadText, which uses the
            // default charset.
            session.downloadSync(request, 10).getBytes()?.toByteString()?.utf8()
        }

        // sri doubles as the expected md5, and verification is on only when sri is non-empty. This
        // delegate always uses VerifyLocalCache, whatever the online mode.
        ManifestCacheProvider.setDownloadResource { fileId, url, sri, maxAge ->
            ThreadUtils.getHandler().post {
                val session = DefaultSessionHolder.session
                val request = DownloadFile(url)
                request.setFileId(fileId)
                request.setMd5(sri)
                request.setVerifyMd5(!sri.isNullOrEmpty())
                request.setCacheEnabled(true)
                request.setMaxAge(maxAge)
                request.setCachePolicy(CachePolicy.VerifyLocalCache)
                request.setRetryCount(10)
                session.download(request, object : DownloadCallback {
                    override fun onComplete(result: DownloadResult?) {
                        if (result != null) {
                            // The file path is stored under MD5(fileId) only for verified
                            // downloads; without an sri, nothing is recorded.
                            if (!sri.isNullOrEmpty()) {
                                KvStorage.named("nighthawk_resource")
                                    .putString(MD5Util.getMD5String(fileId), result.filePath)
                            }
                        }
                    }

                    override fun onProgress(progress: DownloadProgress) {

                    }

                    override fun onStart() {

                    }
                }).start()
            }
        }

        // Reads only what the session already has cached and never downloads; it returns null when
        // the key is not cached.
        ManifestCacheProvider.setReadText { key ->
            val session = DefaultSessionHolder.session
            val request = DownloadFile(key)
            request.setCacheEnabled(true)
            session.getCached(request)?.getBytes()?.let { String(it, Charset.defaultCharset()) }
        }

        ManifestCacheProvider.setDownloadManifest { url, maxAge, needRemoveCacheUrl, callback ->
            ThreadUtils.getHandler().post {
                var originUrl = url
                // In debug builds, a non-blank DEBUG-NIGHTHAWK-MANIFEST value replaces the
                // requested manifest URL.
                if (AppContextHolder.debug) {
                    val debugUrl = KvStorage.shared().getStringOr("DEBUG-NIGHTHAWK-MANIFEST", "")
                    if (!TextUtil.isBlank(debugUrl)) {
                        originUrl = debugUrl
                    }
                }
                val request = DownloadFile(originUrl)
                request.setCachePolicy(CachePolicy.VerifyLocalCache)
                request.setRetryCount(10)
                request.setMaxAge(maxAge)
                request.setAcceptEncoding("gzip, deflate, br")
                val session = DefaultSessionHolder.session
                session.createDownloadTask(request, object : DownloadCallback {
                    override fun onComplete(result: DownloadResult?) {
                        if (result == null) {
                            callback?.onResult(false, "resource download error", null)
                        } else {
                            callback?.onResult(true, "", result.getText())
                        }
                    }

                    override fun onProgress(progress: DownloadProgress) {
                    }

                    override fun onStart() {
                    }
                }).apply {
                    // Only refresh when the manifest md5 differs from the stored one
                    setValidator { uxrFile: DownloadFile, md5: String ->
                        val kv = KvStorage.named("nighthawk_resource")
                        // The validator returns false, meaning no refresh, when the stored value
                        // for MD5(originUrl) equals the new md5. Otherwise it blocks until one of
                        // two branches finishes. With no needRemoveCacheUrl, it runs
                        // verifyResource, stores md5 under that key when ok and returns its ok flag.
                        // Otherwise it removes that cached URL and returns true, storing no md5.
                        val key = MD5Util.getMD5String(originUrl)
                        if (kv.getString(key) != md5) {
                            // runBlocking holds the validator's thread until a callback resumes
                            // the continuation, which turns the asynchronous callbacks into the
                            // validator's synchronous Boolean.
                            runBlocking {
                                if (needRemoveCacheUrl.isNullOrEmpty()) {
                                    suspendCancellableCoroutine<Boolean> { cont ->
                                        NighthawkHelper.verifyResource { ok, errorMessage ->
                                            if (ok) {
                                                KvStorage.named("nighthawk_resource")
                                                    .putString(key, md5)
                                            }
                                            cont.resume(ok)
                                        }
                                    }
                                } else {
                                    suspendCancellableCoroutine<Boolean> { cont ->
                                        DefaultSessionHolder.session.removeRequestsAsync(listOf<DownloadFile>(DownloadFile(needRemoveCacheUrl)), {
                                            cont.resume(true)
                                        })
                                    }
                                }
                            }
                        } else {
                            false
                        }
                    }
                    // start() is called inside apply, after setValidator, so the validator is
                    // attached before the task starts.
                    start()
                }
            }
        }

        // Empty strings are skipped; once removal finishes, the callback always reports success
        // with an empty string.
        ManifestCacheProvider.setRemoveCache { urls, callback ->
            val requests = ArrayList<DownloadFile>()
            urls.forEach {
                if (it.isNotEmpty()) {
                    requests.add(DownloadFile(it))
                }
            }
            DefaultSessionHolder.session.removeRequestsAsync(requests, {
                callback?.onResult(true, "", "")
            })
        }
        // Clearing everything is delegated to the session's executeAsync(10, null).
        ManifestCacheProvider.setClearAll {
            DefaultSessionHolder.session.executeAsync(10, null)
        }

        AssetProvider.setTextReader { key ->
            try {
                val url = if (key.startsWith("assets://")) key.removePrefix("assets://") else key
                val stream = AppContextHolder.get().assets.open(url)
                stream.convertToString()
            } catch (e: Exception) {
                null
            }
        }
        AssetProvider.setBytesReader { key ->
            try {
                // Same prefix handling as the text reader, but returns raw bytes; a missing asset
                // gives null.
                val url = if (key.startsWith("assets://")) key.removePrefix("assets://") else key
                val stream = AppContextHolder.get().assets.open(url)
                stream.use { it.readBytes() }
            } catch (e: Exception) {
                null
            }
        }
        AssetProvider.setBasePath {
            "assets://nighthawk/NighthawkResource"
        }

        // Each argument is wrapped by JsonHelper.wrap into a JSONArray and sent as a JSON string,
        // so null args become "[]".
        RpcProvider.setRpcExecutor { operationType, args ->
            val service = MPRpc.getRpcProxy(SimpleRpcService::class.java)
            val jsonArr = JSONArray()
            args?.forEach {
                jsonArr.add(JsonHelper.wrap(it))
            }
            service.executeRPC(operationType, jsonArr.toJSONString(), null)
        }

        // Both version providers return numbers converted to strings.
        ReloadCallbackProvider.setAppVersion {
            AppInfo.getVersionCode().toString()
        }
        ReloadCallbackProvider.setBuildVersion {
            AppInfo.getBuildNumber().toString()
        }
        // Getter and setter share the "Nighthawk" store, which is separate from
        // "nighthawk_resource".
        OperationTypeProvider.setStorageGetter { key ->
            KvStorage.named("Nighthawk").getString(key)
        }
        OperationTypeProvider.setStorageSetter { key,  value ->
            KvStorage.named("Nighthawk").putString(key, value)
        }
    }

    fun registerJsHandler() {
        // Registers NighthawkJsHandler with Nebula in the "page" scope, for the actions it lists.
        MPNebula.registerH5Plugin(NighthawkJsHandler::class.java.name, null, "page", NighthawkJsHandler.getActions())
    }
    /**
     * Returning null lets the WebView load the URL itself. That happens for an empty document URL,
     * for a URL containing the document URL while online mode is off, and whenever the load yields
     * no non-empty bytes.
     */
    fun interceptRequest(url: String, mainDocumentUrl: String): WebResourceResponse? {
        val req = UrlHolder()
        req.documentUrl = mainDocumentUrl
        val document = req.documentUrl
        if (document.isNullOrEmpty()) {
            return null
        }
        if (!H5OnlineManager.isEnabled) {
            if (url.contains(req.documentUrl!!)) {
                return null
            }
        }
        // Page requests are served from the main document entry
        if (url.contains(req.documentUrl!!) && url.contains(".html")) {
            req.url = req.documentUrl
        } else {
            req.url = url
        }

        val data = NighthawkHelper.load(req)
        // The load result is untyped, so only a non-empty ByteArray yields a response.
        if (data is ByteArray) {
            if (data.isNotEmpty()) {
                return buildResponse(url, data)
            }
        }
        return null
    }

    fun buildResponse(url: String, data: ByteArray): WebResourceResponse? {
        val headers = HashMap<String, String>()
        // ".json" URLs also contain ".js", so they get these script fetch headers too.
        if (url.contains(".js")) {
            headers["Accept"] = "*/*"
            headers["Sec-Fetch-Site"] = "cross-site"
            headers["Sec-Fetch-Mode"] = "cors"
            headers["Sec-Fetch-Dest"] = "script"
        }

        // Always answers 200 OK with a utf-8 encoding, whatever the content type.
        return WebResourceResponse(getMimeType(url), "utf-8", 200, "OK", headers, ByteArrayInputStream(data))
    }

    fun isResourceAllowed(mainDocumentUrl: String, resourceUrl: String): Boolean {
        // A document on the forbid list blocks all of its resources before the URL checks run.
        if (ConfigUtil.isInList("nighthawk_forbidResource_list", mainDocumentUrl)) {
            return false
        }
        return resourceUrl.matches(resourcePattern) || resourceUrl.contains("/afts/file") || resourceUrl.contains("/afts/img")
    }

    /**
     * The checks use contains and run in order, so the first match wins. ".min.js" is tested
     * before ".js", "a.json" returns application/javascript, and "a.css.js" returns text/css. gif,
     * ico and gltf fall through to an empty string.
     */
    fun getMimeType(path: String): String {
        if (path.contains(".html")) {
            return "text/html"
        }

        if (path.contains(".css")) {
            return "text/css"
        }

        if (path.contains(".min.js")) {
            return "application/x-javascript"
        }

        if (path.contains(".js")) {
            return "application/javascript"
        }

        if (path.contains(".png")) {
            return "image/png"
        }

        if (path.contains(".jpg") || path.contains(".jpeg")) {
            return "image/jpeg"
        }

        return ""
    }
}
