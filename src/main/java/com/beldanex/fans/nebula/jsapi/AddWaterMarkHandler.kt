/*
 * Handles the addWatermark bridge call from an H5 page: it reads and tracks the request, stamps an
 * icon-and-text watermark onto a video or an image, and replies with the result as a file Uri.
 * handleEvent checks the parameters and hands off to process, which starts an IO coroutine and
 * branches on resourceType. Videos are first turned into a local path, either by converting a
 * content Uri or by downloading, and then go to APMVideoProcessor with the mark placed by
 * fractional coordinates. Images are loaded with Glide, composited with ImageUtils, passed through
 * ImageKtUtils.uploadImage and saved as a JPEG in the cache directory. Both branches build the
 * mark with createWatermarkBitmap and report through the success or fail lambdas created here.
 */
package com.beldanex.fans.nebula.jsapi

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.alibaba.fastjson.JSONObject
import com.alipay.android.phone.mobilecommon.multimedia.graphics.APImageUploadOption
import com.alipay.mobile.h5container.api.H5BridgeContext
import com.alipay.mobile.h5container.api.H5Event
import com.alipay.xmedia.base.media.MediaInfo
import com.alipay.xmedia.editor.APMVideoProcessor
import com.beldanex.fans.R
import com.beldanex.fans.basic.ActivityStackManager
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.kui.DensityUtils as DisplayUtils
import com.beldanex.fans.basic.util.ScreenUtils
import com.beldanex.fans.foundation.album.VideoUtils
import com.beldanex.fans.foundation.album.matisse.internal.utils.PathUtils
import com.beldanex.fans.nebula.JsApiHandler
import com.beldanex.fans.remas.DefaultSessionHolder
import com.beldanex.fans.remas.internal.AppCacheDirs
import com.beldanex.fans.remas.util.ImageKtUtils
import com.beldanex.fans.remas.util.ImageUtils
import com.beldanex.fans.util.UniqueNameUtil
import com.beldanex.fans.util.logDebug
import com.beldanex.fans.util.trackEventVarargs
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import download.DownloadFile
import download.DownloadProgress
import download.DownloadResult
import callback.DownloadCallback
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import java.io.File

/**
 * 加水印
 */
class AddWaterMarkHandler : JsApiHandler {

    override fun handleEvent(event: H5Event?, context: H5BridgeContext?): Boolean {
        // Everything up to the hand-off runs inside this try, so a null event, a missing url, type
        // or text, or zero dimensions all end in sendFailure instead of reaching process.
        try {
            val params = event!!.param
            // resourceType and contentId default to empty strings. url, type and text are assigned
            // to non-null String, so a missing key throws a NullPointerException at assignment and
            // lands in the catch.
            val resourceType = params.getString("resourceType") ?: ""
            val url: String = params.getString("url")
            val type: String = params.getString("type")
            val text: String = params.getString("text")
            // fastjson's getIntValue gives 0 for a missing key, which the zero check below turns
            // into a failure.
            val width = params.getIntValue("width")
            val height = params.getIntValue("height")
            val contentId = params.getString("contentId") ?: ""
            // The tracking event is sent before validation, so it also records requests that are
            // rejected for a zero width or height.
            JSONObject().let {
                it.put("resourceType", resourceType)
                it.put("url", url)
                it.put("type", type)
                it.put("text", text)
                it.put("width", width)
                it.put("height", height)
                it.put("contentId", contentId)
                trackEventVarargs("JSAPI_addWatermark", it)
            }
            if (width == 0 || height == 0) {
                throw IllegalArgumentException("width or height is 0")
            }
            // process returns at once because its work runs in a coroutine. The reply to the page
            // is therefore sent later through these lambdas, not before handleEvent returns.
            process(
                context,
                resourceType,
                url,
                type,
                text,
                width,
                height,
                contentId,
                success = { result ->
                    val responseData = JSONObject()
                    responseData.put("url", Uri.fromFile(File(result)).toString())
                    JsApiResponder.sendSuccess(context, responseData)
                },
                fail = {
                    JsApiResponder.sendError(context, 3, "发生未知错误")
                }
            )
        } catch (e: Throwable) {
            JsApiResponder.sendFailure(context)
        }
        // Returning true tells the container that this call was handled, even when a failure was
        // reported.
        return true
    }

    /**
     * Dispatches on resourceType: "video" takes the video path on the main thread, and any other
     * value, including an empty one, is treated as an image.
     */
    fun process(
        context: H5BridgeContext?,
        resourceType: String,
        url: String,
        type: String,
        text: String,
        width: Int,
        height: Int,
        contentId: String,
        success: (String) -> Unit,
        fail: () -> Unit
    ) {
        // A fresh scope on Dispatchers.IO carries an inline CoroutineExceptionHandler. Exceptions
        // thrown synchronously inside the launched block, from path resolution, VideoUtils,
        // processor setup or the Glide request build, reach this handler.
        CoroutineScope(Dispatchers.IO + object : AbstractCoroutineContextElement(
            CoroutineExceptionHandler
        ), CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                "process error $exception"
                // Turns an uncaught exception into the fail callback, so the page still gets an
                // error reply.
                fail()
            }
        }).launch {
            if (resourceType == "video") {
                // Video work switches to Main, so view creation in createWatermarkBitmap and the
                // processor setup run on the UI thread.
                withContext(Dispatchers.Main) {
                    dispatchWatermark(
                        url, type, text, height, width, success, fail
                    )
                }
            } else {
                // The image path is called directly from the IO thread. Its view work is moved to
                // Main later, inside the Glide callback.
                addImageWatermark(
                    context, url, fail, type, text, height, width, contentId, success
                )
            }
        }
    }

    private fun dispatchWatermark(
        url: String,
        type: String,
        text: String,
        srcHeight: Int,
        srcWidth: Int,
        success: (String) -> Unit,
        fail: () -> Unit
    ) {
        // 路径类型：0 不支持，1 Uri，2 本地路径，3 需下载
        when (PathUtils.getPathType(url)) {
            0 -> {
                fail()
            }
            1 -> {
                // A content Uri is converted to a file path, because VideoUtils and
                // APMVideoProcessor below both take a path.
                val videoPath: String = PathUtils.getPath(AppContextHolder.context, Uri.parse(url))
                addVideoWatermark(videoPath, type, text, srcHeight, srcWidth, success, fail)
            }
            2 -> {
                addVideoWatermark(url, type, text, srcHeight, srcWidth, success, fail)
            }
            3 -> {
                // Remote URLs are downloaded first, and the watermark step runs from the
                // download's completion callback.
                downloadAndAddWatermark(url, type, text, srcHeight, srcWidth, success, fail)
            }
        }
    }

    private fun addVideoWatermark(
        localPath: String,
        type: String,
        text: String,
        srcHeight: Int,
        srcWidth: Int,
        success: (String) -> Unit,
        fail: () -> Unit
    ) {
        // The mark is sized from the srcWidth and srcHeight sent by the page, while its position
        // uses the width and height read from the file itself.
        val watermarkBitmap = createWatermarkBitmap(type, text, srcHeight, srcWidth)
        val videoUtils = VideoUtils(localPath)
        val videoWidth = videoUtils.getWidth()
        val videoHeight = videoUtils.getHeight()
        // The mark sits in the bottom-right corner with a 12dp inset. With density 3 the inset is
        // (36 + 0.5).toInt() = 36px, so in a 1080-wide video with a 300px mark, left = 1080 − 300
        // − 36 = 744.
        val left =
            videoWidth - watermarkBitmap.width - (12 * (AppContextHolder.context.resources.displayMetrics.density) + 0.5).toInt()
        val top =
            videoHeight - watermarkBitmap.height - (12 * (AppContextHolder.context.resources.displayMetrics.density) + 0.5).toInt()
        // VideoUtils is only needed for the dimensions, so it is released before the processor
        // opens the same file.
        videoUtils.release()
        val processor = APMVideoProcessor(
            AppContextHolder.context,
            localPath
        )
        val source = MediaInfo.parse(2, localPath)
        // When MediaInfo.parse returns null, an empty music track is added before the mark,
        // following the existing comment's rule.
        if (source == null) {
            // 解析结果为空时先添加空音乐
            processor.addMusic("", false)
        }
        // addMark takes fractions of the frame, not pixels. From the example above, 744 / 1080 ≈
        // 0.689 for x.
        processor.addMark(
            left.toFloat() / videoWidth.toFloat(),
            top.toFloat() / videoHeight.toFloat(),
            watermarkBitmap
        )
        // prepare is called after the music and the mark are configured and before processor
        // starts, so this order must be kept.
        processor.prepare()
        processor.processor(object : APMVideoProcessor.Callback {
            // videoFile is the processor's output path, which handleEvent's success lambda wraps
            // as a file Uri.
            override fun onSuccess(videoFile: String) {
                success(videoFile)
            }

            override fun onProgress(progress: Int) {
            }

            override fun onFail(code: Int, message: String?) {
                logDebug("AddWaterMarkHandler", "add watermark error $message")
                fail()
            }
        })
    }

    private fun downloadAndAddWatermark(
        url: String,
        type: String,
        text: String,
        srcHeight: Int,
        srcWidth: Int,
        success: (String) -> Unit,
        fail: () -> Unit
    ) {
        DefaultSessionHolder.session.newDownload(
            DownloadFile(url),
            object : DownloadCallback {
                override fun onStart() {
                }

                override fun onProgress(progress: DownloadProgress) {
                }

                override fun onComplete(result: DownloadResult?) {
                    // A null result or an empty filePath counts as a failed download. Otherwise
                    // the downloaded file goes through the same path as a local video.
                    if (result == null || result.filePath.isEmpty()) {
                        fail()
                    } else {
                        addVideoWatermark(result.filePath, type, text, srcHeight, srcWidth, success, fail)
                    }
                }
            }
        ).start()
    }

    private fun addImageWatermark(
        context: H5BridgeContext?,
        url: String,
        fail: () -> Unit,
        type: String,
        text: String,
        srcHeight: Int,
        srcWidth: Int,
        contentId: String,
        success: (String) -> Unit
    ) {
        // Glide needs a ComponentActivity here, and the same activity is used later for
        // lifecycleScope and the upload. Without one the request fails at once.
        val compatActivity = context?.activity
        if (compatActivity == null || compatActivity !is ComponentActivity) {
            fail()
            return
        }
        Glide.with(compatActivity)
            .asBitmap()
            .load(url)
            .addListener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    isFirstResource: Boolean
                ): Boolean {
                    fail()
                    // Returning false lets Glide also pass the failure on to its target.
                    return false
                }

                override fun onResourceReady(
                    resource: Bitmap?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    if (resource == null) {
                        fail()
                        return false
                    }
                    // The activity is read again when the bitmap arrives, because the page may
                    // have changed during the load. Work is then tied to that activity's
                    // lifecycleScope.
                    val contextActivity = context?.activity
                    val compatActivity =
                        if (contextActivity !is ComponentActivity) null else contextActivity
                    // Moves to Main because createWatermarkBitmap builds Android views.
                    compatActivity?.lifecycleScope?.launch(Dispatchers.Main) {
                        val watermarkItemBitmap =
                            createWatermarkBitmap(type, text, srcHeight, srcWidth)
                        // Same bottom-right placement as for video, but in pixels of the
                        // page-supplied srcWidth and srcHeight rather than the decoded bitmap's
                        // size.
                        val left =
                            srcWidth - watermarkItemBitmap.width - (12 * (AppContextHolder.context.resources.displayMetrics.density) + 0.5).toInt()
                        val top =
                            srcHeight - watermarkItemBitmap.height - (12 * (AppContextHolder.context.resources.displayMetrics.density) + 0.5).toInt()
                        val startTime = System.currentTimeMillis()
                        // The final 255 is passed as the mark's alpha, so the mark is drawn at
                        // full opacity.
                        val outputBitmap = ImageUtils.addWatermark(
                            resource,
                            watermarkItemBitmap,
                            left,
                            top,
                            255
                        )
                        ImageKtUtils.reportStage(
                            ImageKtUtils.Stage.VISIBLE_WATERMARK,
                            0,
                            "AddWaterMarkHandler addImageWatermark",
                            System.currentTimeMillis() - startTime
                        )
                        // Each result gets a unique .jpg name in the app cache directory. This
                        // same path is also given to ImageInfo and used when saving.
                        val resultPath =
                            AppCacheDirs.cacheDirPath() + UniqueNameUtil.generate() + ".jpg"
                        val imageInfo = ImageKtUtils.ImageInfo(outputBitmap!!)
                        imageInfo.setContentId(contentId)
                        imageInfo.setBizTag("chain_myent")
                        imageInfo.setCompress(false)
                        imageInfo.setQuality(APImageUploadOption.QUALITITY.ORIGINAL)
                        imageInfo.path = resultPath
                        // The upload's callback decides what is saved. If it returns a bitmap,
                        // that bitmap is written; if not, the locally composited outputBitmap is
                        // written instead.
                        ImageKtUtils.uploadImage(
                            compatActivity,
                            imageInfo
                        ) { bitmap ->
                            val isSuccess: Boolean = if (bitmap != null) {
                                ImageUtils.saveBitmap(bitmap, resultPath, Bitmap.CompressFormat.JPEG)
                            } else {
                                ImageUtils.saveBitmap(
                                    outputBitmap,
                                    resultPath,
                                    Bitmap.CompressFormat.JPEG
                                )
                            }
                            // The page only gets success when the JPEG write reports true.
                            if (isSuccess) {
                                success(resultPath)
                            } else {
                                fail()
                            }
                        }
                    }
                    // Returning true marks the resource as handled, so Glide does not also deliver
                    // it to the submitted target.
                    return true
                }

            })
            .submit()
    }

    /**
     * Renders the view from createWatermarkView to a bitmap and scales it to the source. In both
     * branches the width is capped at 70% of srcWidth, and the height follows the bitmap's aspect
     * ratio.
     */
    private fun createWatermarkBitmap(
        type: String,
        text: String,
        srcHeight: Int,
        srcWidth: Int
    ): Bitmap {
        val bitmap = ImageUtils.viewToBitmap(createWatermarkView(type, text))

        // 水印宽度不超过原图宽度的 70%
        if (type == "Avatar") {
            // For Avatar, the scale is srcWidth over a 375dp reference width times
            // ScreenUtils.getScreenScale(). With density 3 and a screen scale of 1, the reference
            // is 1125, so a 1080 source gives 0.96, and a 500px mark becomes 480px, under the
            // 756px cap.
            val totalWidth = (375 * (AppContextHolder.context.resources.displayMetrics.density) + 0.5).toInt() *
                ScreenUtils.getScreenScale()
            val scale: Float = srcWidth.toFloat() / totalWidth
            var scaledWidth = bitmap.width * scale
            val maxWidth = srcWidth * 0.7f
            if (scaledWidth > maxWidth) {
                scaledWidth = maxWidth
            }
            return Bitmap.createScaledBitmap(
                bitmap, scaledWidth.toInt(),
                (scaledWidth * bitmap.height / bitmap.width).toInt(), true
            )
        } else {
            // For other types, the mark's height is a fixed fraction of srcHeight. With srcHeight
            // 1920 the target is about 47.3px, so a 120px-high view scales by about 0.394, and a
            // 600px width becomes about 236px.
            val scale: Float = srcHeight * 0.024630541f / bitmap.height
            var scaledWidth = bitmap.width * scale
            val maxWidth = srcWidth * 0.7f
            if (scaledWidth > maxWidth) {
                scaledWidth = maxWidth
            }
            // coerceAtLeast(1) keeps createScaledBitmap from getting a zero size when the source
            // is tiny.
            return Bitmap.createScaledBitmap(
                bitmap, scaledWidth.toInt().coerceAtLeast(1),
                (scaledWidth * bitmap.height / bitmap.width).toInt().coerceAtLeast(1), true
            )
        }
    }

    /**
     * Builds a horizontal row with the type-specific icon, 40dp high, followed by one line of
     * white 32sp text with a shadow, cut off with an ellipsis at the end.
     */
    private fun createWatermarkView(type: String, text: String): View {
        // The views are created from the top activity in the stack, not from the bridge context's
        // activity.
        val activity = ActivityStackManager.getInstance().topActivity
        val container = LinearLayout(activity).apply {
            id = R.id.water_mark_aigc
            orientation = LinearLayout.HORIZONTAL
        }
        val imageView = ImageView(activity).apply {
            setImageResource(
                when (type) {
                    "AR" -> R.drawable.water_mark_ar
                    "Avatar" -> R.drawable.water_mark_avatar
                    else -> R.drawable.water_mark_aigc
                }
            )
            scaleType = ImageView.ScaleType.FIT_CENTER
            adjustViewBounds = true
        }
        val watermarkText = TextView(activity).apply {
            this.text = text
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 32f)
            setTextColor(Color.WHITE)
            setShadowLayer(4f, 1f, 2f, Color.parseColor("#7F000000"))
        }
        val imageHeight = (40 * (AppContextHolder.context.resources.displayMetrics.density) + 0.5).toInt()
        val imageLp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            imageHeight
        ).apply {
            gravity = Gravity.CENTER_VERTICAL
        }
        container.addView(imageView, imageLp)

        val watermarkTextLp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER_VERTICAL
            bottomMargin = DisplayUtils.dpToPx(3f)
        }
        container.addView(watermarkText, watermarkTextLp)

        // The container is never attached to a window. This AT_MOST pass, bounded by the screen
        // size, is what gives it a measured width and height before viewToBitmap draws it.
        container.measure(
            View.MeasureSpec.makeMeasureSpec(
                ScreenUtils.getWidth(activity),
                View.MeasureSpec.AT_MOST
            ),
            View.MeasureSpec.makeMeasureSpec(
                ScreenUtils.getHeight(
                    activity
                ), View.MeasureSpec.AT_MOST
            )
        )

        return container
    }

    companion object
}
