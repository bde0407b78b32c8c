/*
 * A local HttpServer counts each request in hits and serves a 600 KB body made by repeating the
 * request path's bytes, so each file's content is predictable and the tests can tell cache hits
 * from downloads. The tests that use dir get a fresh folder named with nanoTime; the daily-sync
 * test uses the default options instead. The server is stopped after each test.
 */
package com.jaltenia.remas

import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.preload.Preload
import com.jaltenia.remas.cache.disk.db.AssetDao
import com.jaltenia.remas.meta.Request2
import com.jaltenia.remas.meta.ResourceException
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger

/**
 * The v2 resource cache core through its manager: download into the disk cache, the start's
 * daily sync with the clean pass after it (as Preload's setup starts it), and the clean pass keeping the cache to its size limit.
 * Files come over HTTP from a server on this machine (600 KB each).
 */
@RunWith(RobolectricTestRunner::class)
class ResourceManagerTest {
    private val hits = AtomicInteger()
    /**
     * Port 0 lets the system pick a free port, which url reads back from server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            hits.incrementAndGet()
            val bytes = body(ex.requestURI.path)
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        start()
    }
    private lateinit var dir: File

    /**
     * Fills 600 × 1024 bytes with the path repeated: for /a.bin, six bytes long, byte i is p[i %
     * 6].
     */
    private fun body(path: String) = path.toByteArray().let { p -> ByteArray(600 * 1024) { p[it % p.size] } }

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    /**
     * maxSizeMb is the cache limit in megabytes: 500 holds every test file, while 1 holds only one
     * 600 KB file.
     */
    private fun manager(maxSizeMb: Long) = ResourceManager.init(ResourceOptions(dir.path, maxSizeMb = maxSizeMb))

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        AppContextHolder.init(app)
        dir = File(app.cacheDir, "remas_v2_${System.nanoTime()}")
    }

    @After
    fun tearDown() = server.stop(0)

    @Test
    fun downloadIsFetchedOnceThenServedFromCacheAndBadDigestIsRefused() = runBlocking {
        manager(500)
        val first = downloadSync(Request2(url("/a.bin")))
        assertArrayEquals(body("/a.bin"), File(first.path).readBytes())
        assertEquals(1, AssetDao.queryAsset(first.request.key)?.state)

        val again = batchDownloadSync(listOf(Request2(url("/a.bin"))))
        assertEquals(first.path, again[0].path)
        // hits is still 1, so the batch call returned the cached path without a second request.
        assertEquals(1, hits.get())

        val bad = Request2(url("/b.bin")).apply { hash = "0123" }
        // A hash that does not match the downloaded bytes makes the download fail with code -15,
        // and no asset row is kept for it.
        val e = assertThrows(ResourceException::class.java) { runBlocking { downloadSync(bad) } }
        assertEquals(-15, e.code)
        assertNull(AssetDao.queryAsset(bad.key))
    }

    @Test
    fun startIndexesStrayFilesForTheCleanPassOnceADay() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        ResourceManager.init(ResourceOptions.default(app))
        val kept = downloadSync(Request2(url("/k.bin")))
        val stray = File(File(kept.path).parentFile, "stray").apply { writeText("x") }
        // Preload's initialisation starts the sync and clean in the background, so the test polls
        // up to ten seconds for the stray file to vanish; the indexed download survives.
        Preload().realInitialize()
        val end = System.currentTimeMillis() + 10_000
        while (stray.exists() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertFalse(stray.exists())
        assertTrue(File(kept.path).exists())

        val stray2 = File(stray.parentFile, "stray2").apply { writeText("x") }
        // A second start on the same day, awaited with join, leaves the new stray file in place,
        // so the clean pass runs once per day.
        ResourceManager.default.start().join()
        assertTrue(stray2.exists())
    }

    @Test
    fun cleanEvictsLeastRecentlyUsedUntilTheCacheFits() = runBlocking {
        val manager = manager(1)
        // The 5 ms pauses give each file a distinct time, c1 oldest. Three 600 KB files are 1800
        // KB against a 1024 KB limit, so c1 and c2 are evicted and only c3 stays.
        val files = listOf("/c1", "/c2", "/c3").map { downloadSync(Request2(url(it))).also { Thread.sleep(5) } }
        manager.clean().join()
        assertEquals(listOf(false, false, true), files.map { File(it.path).exists() })
    }

    @Test
    fun cleanDropsLongUnusedFilesOfExpiringScenesOnly() = runBlocking {
        val manager = ResourceManager.init(ResourceOptions(dir.path, expiredScenes = listOf("feed")))
        val unused = downloadSync(Request2(url("/e1")).apply { scene = "feed"; unusedSeconds = 1 })
        val other = downloadSync(Request2(url("/e2")).apply { scene = "room"; unusedSeconds = 1 })
        // Waits past the one-second unusedSeconds so both files count as long unused; only the
        // feed file is removed, because only feed is in expiredScenes.
        Thread.sleep(1100)
        manager.clean().join()
        assertFalse(File(unused.path).exists())
        assertTrue(File(other.path).exists())
    }
}
