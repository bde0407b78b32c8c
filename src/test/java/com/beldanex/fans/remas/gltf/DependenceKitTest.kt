/*
 * Serves a glTF model, its buffer and one image from a JDK HttpServer on a free local port. It
 * downloads the model through DependenceKit.downloadGltf, then checks the cache directory, the
 * dependence rows and the cached-path lookup. It then deletes the buffer and downloads again to
 * see the buffer fetched a second time. The download runs in a coroutine on the IO dispatcher
 * while the test thread polls a latch and runs the Robolectric main looper between polls.
 */
package com.beldanex.fans.remas.gltf

import com.alipay.mobile.common.utils.MD5Util
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.remas.internal.AssetDataManager
import com.sun.net.httpserver.HttpServer
import download.DownloadResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * A glTF model is downloaded with the files it names (buffer and images) into its own
 * directory of the cache, its dependence rows are written, and later lookups find its path.
 */
@RunWith(RobolectricTestRunner::class)
class DependenceKitTest {
    @Test
    fun downloadsModelWithDependencies() {
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        // Port 0 lets the system pick a free port. base is built from the bound port, so the URIs
        // inside the model point back to this server.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        val base = "http://127.0.0.1:${server.address.port}"
        val bodies = mapOf(
            "/m.gltf" to """{"buffers":[{"uri":"$base/m.bin"}],"images":[{"uri":"$base/t.png"},{"uri":"data:x"}]}""",
            "/m.bin" to "BIN",
            "/t.png" to "PNG",
        )
        // The handler knows only the three paths in bodies, and it answers each with status 200
        // and the exact body length.
        server.createContext("/") { ex ->
            val body = bodies[ex.requestURI.path]!!.toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val url = "$base/m.gltf"
            // Returns the callback's result, or null if no callback arrives within 10 s.
            fun download(): DownloadResult? {
                val done = CountDownLatch(1)
                var result: DownloadResult? = null
                GlobalScope.launch(Dispatchers.IO) {
                    DependenceKit.downloadGltf(url) {
                        result = it
                        done.countDown()
                    }
                }
                val end = System.currentTimeMillis() + 10_000
                // Each wait of up to 10 ms is followed by running the main looper's queued tasks,
                // so work the download posts there can proceed. The loop stops when the latch
                // opens or the deadline passes.
                while (!done.await(10, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
                    ShadowLooper.idleMainLooper()
                }
                return result
            }
            val result = download()
            assertNotNull(result)
            // The model's cache directory is named by the MD5 of the model URL, and the buffer
            // file inside it by the MD5 of the buffer's URL.
            val dir = GltfCacheDirs.cacheDir(MD5Util.getMD5String(url))
            val bin = File(dir, MD5Util.getMD5String("$base/m.bin"))
            assertTrue(bin.isFile)
            // The dependence rows are queried by model URL and must cover exactly the types gltf,
            // bin and img.
            val deps = AssetDataManager.getDependenceDao().queryDependentRecords(url)!!
            assertEquals(setOf("gltf", "bin", "img"), deps.map { it.type }.toSet())
            assertEquals(result!!.filePath, DependenceKit.getCachePath(url))

            // The model is on disk but its buffer is gone: a new download fetches the buffer again.
            bin.delete()
            // The model is still on disk, so this second download passes only if DependenceKit
            // notices the missing buffer and fetches it again.
            assertNotNull(download())
            assertTrue(bin.isFile)
        } finally {
            server.stop(0)
        }
    }
}
