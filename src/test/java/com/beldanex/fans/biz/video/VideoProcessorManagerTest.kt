/*
 * Submits a video-on-image watermark job whose input files do not exist and checks that the
 * metadata's handler gets Loading then failure code 3 before submit returns, and that the output's
 * parent directory exists afterwards.
 */
package com.beldanex.fans.biz.video

import android.graphics.Rect
import com.beldanex.fans.basic.util.BaseUtil
import com.beldanex.fans.biz.video.processor.VideoOnImageWatermark
import com.beldanex.fans.util.Resource2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * A composition job reports Loading, then, when it cannot start (no video or GL device here),
 * failure code 3 through the metadata's handler.
 */
@RunWith(RobolectricTestRunner::class)
class VideoProcessorManagerTest {

    @Test
    fun jobThatCannotStartReportsFailure3() {
        // BaseUtil is given the application before the job is submitted.
        BaseUtil.setApplication(RuntimeEnvironment.getApplication())
        val dir = RuntimeEnvironment.getApplication().cacheDir
        val results = mutableListOf<Resource2<String>>()
        // Neither none.mp4 nor none.png is created, so the job has no input to start from.
        val metadata = VideoOnImageWatermark.VideoOnImageWatermarkMetadata(
            File(dir, "none.mp4").path, File(dir, "none.png").path, Rect(0, 0, 10, 10),
            File(dir, "out/result.mp4").path, 64, 64, null
        ) { results.add(it) }
        VideoProcessorManager.submit(VideoProcessorType.VideoOnImageWatermark, metadata)
        // Read right after submit with no waiting, so both results must have been delivered during
        // the call.
        assertEquals(2, results.size)
        assertTrue(results[0] === Resource2.Loading)
        assertEquals(3, (results[1] as Resource2.Failure).code)
        // The out directory exists even though the job failed.
        assertTrue(File(dir, "out").isDirectory)
    }
}
