/*
 * Exercises the IP video preview screen under Robolectric, with a local HTTP server serving the
 * template video, and also its view model alone. The first test clicks from the action button
 * through to the album picker, hands a picked PNG back as the picker's result, and polls the main
 * looper until a toast appears. The second sets the view model's private material data by
 * reflection and checks the target link it builds.
 */
package com.beldanex.fans.biz.ipvideo

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import com.beldanex.fans.R
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.biz.ugc.MovieMaterial
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import picker.AlbumPicker
import picker.AlbumPickerActivity
import java.io.File
import java.net.InetSocketAddress

/**
 * The IP video preview, started with the page's template video, offers to add a picture or
 * clip; the album opens for images and videos, and a picked picture is made into a clip with the
 * downloaded template. Here no codec can encode it, so the failure is told and the screen goes
 * back to offering to add one.
 */
@RunWith(RobolectricTestRunner::class)
class IPVideoPreviewTest {

    @Test
    fun pickedPictureIsMadeIntoAClipAndAFailureGoesBackToAdding() {
        val app = RuntimeEnvironment.getApplication()
        AppContextHolder.init(app)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Sends exactly the 4 zero bytes announced in the header, so the download completes, but
        // the content is not a playable video.
        server.createContext("/template.mp4") { ex ->
            ex.sendResponseHeaders(200, 4)
            ex.responseBody.use { it.write(byteArrayOf(0, 0, 0, 0)) }
        }
        server.start()
        try {
            val intent = Intent(app, IPVideoPreviewActivity::class.java)
                .putExtra("videoUrl", "http://127.0.0.1:${server.address.port}/template.mp4")
                .putExtra("targetUrl", "beldanex://page/h5?url=https%3A%2F%2Fapp.example%2Fwww%2Fmint.html")
            val activity = Robolectric.buildActivity(IPVideoPreviewActivity::class.java, intent).setup().get()
            val action = activity.findViewById<TextView>(R.id.action_button)
            // Before anything is picked, the tip offers to add one piece of material.
            assertEquals("添加1段素材合成趣味视频", activity.findViewById<TextView>(R.id.tip_text).text.toString())

            action.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // The album is started for a result, which receiveResult below answers.
            val picker = shadowOf(activity).nextStartedActivityForResult.intent
            assertEquals(AlbumPickerActivity::class.java.name, picker.component!!.className)
            assertTrue(picker.getStringArrayExtra(AlbumPickerActivity.EXTRA_TYPES)!!.contains("video/mp4"))
            val album = Robolectric.buildActivity(AlbumPickerActivity::class.java, picker).setup().get()
            // The album's own next start asks for the wildcard MIME type.
            assertEquals("*/*", shadowOf(album).nextStartedActivity.type)

            val picture = File(app.cacheDir, "picked.png")
            picture.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            val picked = Intent().putStringArrayListExtra(AlbumPicker.EXTRA_RESULT_SELECTION_PATH, arrayListOf(picture.path))
            // receiveResult delivers RESULT_PICKED, with the picture's path, to the preview as if
            // the album had returned.
            shadowOf(activity).receiveResult(picker, AlbumPicker.RESULT_PICKED, picked)

            // The failure is not reported at once, so the loop idles the looper every 20 ms until
            // a toast is counted or 10 seconds pass.
            val deadline = System.currentTimeMillis() + 10_000
            while (ShadowToast.shownToastCount() == 0 && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            // One more idle lets any work posted alongside the toast run before the button text is
            // read.
            shadowOf(Looper.getMainLooper()).idle()
            // The toast carries a custom view, so its text is found by scanning the view's direct
            // TextView children.
            val toast = ShadowToast.getLatestToast().view as ViewGroup
            assertTrue((0 until toast.childCount).map { toast.getChildAt(it) }
                .any { it is TextView && it.text.toString() == "视频处理失败了，再试一次吧" })
            assertEquals("添加素材", action.text.toString())
        } finally {
            // stop(0) closes the server with no grace delay, and it runs even when an assertion
            // failed.
            server.stop(0)
        }
    }

    @Test
    fun aMadeClipWhoseTargetHasNoInnerUrlOpensThatTarget() {
        // The view model is built alone, with no activity.
        val model = IPVideoPreviewViewModel()
        // Unlike the first test's link, this target carries no url parameter.
        model.parseH5Data(Intent().putExtra("targetUrl", "beldanex://page/mint"))
        // materialData is private. Reflection sets its value so buildTargetUri sees a made clip
        // without running the clip pipeline.
        val made = IPVideoPreviewViewModel::class.java.getDeclaredField("materialData").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        (made.get(model) as MutableLiveData<MovieMaterial.VideoInfo>).value =
            MovieMaterial.VideoInfo("/v.mp4", "/c.jpg", 8, 8, 1000, 3, "/a.aac")
        // With no inner url, the target link is returned as given.
        assertEquals("beldanex://page/mint", model.buildTargetUri().toString())
    }
}
