/*
 * Replaces the host providers with in-memory lambdas, initialises the helper and drives one bridge
 * through its asynchronous actions, turning each callback into a returned triple. The manifest
 * call is checked together with the batch download it starts. The final load reuses the page URL
 * so the helper can match the request to the manifest it already holds.
 */
package com.beldanex.gaia.nighthawk

import com.beldanex.gaia.nighthawk.bridge.NighthawkBridge
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import providers.AssetProvider
import providers.ManifestCacheProvider
import providers.RpcProvider
import request.UrlHolder
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The Nighthawk engine answers a page's getCaprManifest with the page's manifest
 * (fetched through the host's download service and then held for its resources), its
 * getPrefetchData with the host RPC's answer for the operation type, and serves a listed
 * resource's bytes to the WebView. The host services are registered as the app's
 * NighthawkManager.registerDelegates registers them.
 */
@RunWith(RobolectricTestRunner::class)
class NighthawkBridgeTest {
    /**
     * Makes the callback-style callAction blocking: the latch waits up to five seconds, and if no
     * answer comes, out stays null and the !! throws, failing the test.
     */
    private fun call(bridge: NighthawkBridge, action: String, params: Map<String, Any>): Triple<Int?, String?, Any?> {
        val done = CountDownLatch(1)
        var out: Triple<Int?, String?, Any?>? = null
        bridge.callAction(action, params) { code, message, data ->
            out = Triple(code, message, data)
            done.countDown()
        }
        done.await(5, TimeUnit.SECONDS)
        return out!!
    }

    @Test
    fun servesManifestPrefetchDataAndResources() {
        val page = "https://h5.example/discover/index.html?x=1"
        val manifestUrl = "https://h5.example/discover/manifest.json"
        val manifest = """{"version":"7","resources":["https://h5.example/discover/app.js"],"syncSources":["https://cdn.example/a.png"]}"""
        val batches = ArrayList<List<String>>()
        // Cached reads give null, so the manifest asserted below is the one the download lambda
        // returns.
        ManifestCacheProvider.setReadText { null }
        // Reports success with the manifest text only for manifestUrl; any other URL gets failure
        // and null content.
        ManifestCacheProvider.setDownloadManifest { url, _, _, callback ->
            callback?.onResult(url == manifestUrl, "", if (url == manifestUrl) manifest else null)
        }
        // Records each batch it is asked for; the test expects exactly one batch, holding the
        // syncSources entry and not the resources entry.
        ManifestCacheProvider.setDownloadBatch { urls, _, _, callback ->
            batches.add(urls)
            callback?.onResult(true, "", null)
        }
        // Only app.js yields bytes, which the final load must return unchanged.
        ManifestCacheProvider.setDownloadBytes { url, _, _ -> if (url.endsWith("app.js")) "js".toByteArray() else null }
        AssetProvider.setBasePath { "assets://nighthawk/NighthawkResource" }
        AssetProvider.setTextReader { null }
        RpcProvider.setRpcExecutor { operationType, _ -> if (operationType == "feeds.query") """{"items":[]}""" else null }
        NighthawkHelper.init()
        val bridge = NighthawkBridge()

        val (code, _, data) = call(bridge, "getCaprManifest", mapOf("pageUrl" to page))
        assertEquals(0, code)
        assertEquals(manifest, data)
        assertEquals(listOf("https://cdn.example/a.png"), batches.single())

        // A known operation type gives code 0, a null message and the RPC's JSON; for the unknown
        // type the executor returns null, and the bridge answers with code 1.
        assertEquals(Triple(0, null, """{"items":[]}"""), call(bridge, "getPrefetchData", mapOf("operationType" to "feeds.query")))
        assertEquals(1, call(bridge, "getPrefetchData", mapOf("operationType" to "unknown")).first)

        val request = UrlHolder().apply {
            documentUrl = page
            url = "https://h5.example/discover/app.js"
        }
        assertArrayEquals("js".toByteArray(), NighthawkHelper.load(request) as ByteArray)
    }
}
