/*
 * Runs MovieMaterial.process on a background thread and records each reported state and progress
 * value, once with a user video and a served template, once with no user media. The run helper
 * blocks until the job thread ends or ten seconds pass, idling the main looper meanwhile so work
 * the job posts there can run.
 */
package com.beldanex.fans.biz.ugc

import android.os.Looper
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.util.Resource2
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Making a clip from a user's video downloads the template, then hands the video to the
 * scale-crop processor through VideoProcessorManager. No codec runs here, so cropping fails and
 * the job ends with -10032; a job without any user picture or video ends at once with -1000.
 */
@RunWith(RobolectricTestRunner::class)
class MovieMaterialTest {

    /**
     * Takes a builder so the metadata's callbacks write into lists the helper owns; it returns
     * both lists once the job ends or the deadline passes.
     */
    private fun run(metadata: (MutableList<Resource2<MovieMaterial.VideoInfo>>, MutableList<Float>) -> MovieMaterial.MovieMaterialMetadata):
        Pair<List<Resource2<MovieMaterial.VideoInfo>>, List<Float>> {
        // Copy-on-write lists because the job thread appends while the test thread may read.
        val results = CopyOnWriteArrayList<Resource2<MovieMaterial.VideoInfo>>()
        val progress = CopyOnWriteArrayList<Float>()
        // runBlocking keeps the thread alive until process completes, so isAlive tracks the whole
        // job.
        val job = Thread { runBlocking { MovieMaterial().process(metadata(results, progress)) } }.apply { start() }
        val deadline = System.currentTimeMillis() + 10_000
        // Leaves at the deadline even if the job is still running; the lists are returned as they
        // stand then.
        while (job.isAlive && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return results to progress
    }

    @Test
    fun userVideoIsCroppedAfterTheTemplateDownloadAndACropFailureEndsTheJob() {
        val app = RuntimeEnvironment.getApplication()
        AppContextHolder.init(app)
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Declares and writes exactly four bytes, so the template download can complete.
        server.createContext("/template.mp4") { ex ->
            ex.sendResponseHeaders(200, 4)
            ex.responseBody.use { it.write(byteArrayOf(0, 0, 0, 0)) }
        }
        server.start()
        try {
            val userVideo = File(app.cacheDir, "mine.mp4").apply { writeBytes(byteArrayOf(1, 2, 3)) }.path
            val output = File(app.cacheDir, "out/movie.mp4").path
            // Positional arguments: template URL first, the user video third, the output path
            // sixth, then the progress lambda and the trailing result lambda.
            val (results, progress) = run { results, progress ->
                MovieMaterial.MovieMaterialMetadata(
                    "http://127.0.0.1:${server.address.port}/template.mp4", "", userVideo, "", "", output,
                    { progress.add(it) }) { results.add(it) }
            }
            // Loading is a single object, so it is checked by identity; the first progress value
            // reported is 10.
            assertTrue(results.first() === Resource2.Loading)
            assertEquals(-10032, (results.last() as Resource2.Failure).code)
            assertEquals(10f, progress.first())

            // Empty slots for user picture and video and a null progress callback; only the final
            // failure code is checked.
            val (empty, _) = run { results, _ ->
                MovieMaterial.MovieMaterialMetadata("http://127.0.0.1:1/t.mp4", "", "", "", "", output, null) { results.add(it) }
            }
            assertEquals(-1000, (empty.last() as Resource2.Failure).code)
        } finally {
            server.stop(0)
        }
    }
}
