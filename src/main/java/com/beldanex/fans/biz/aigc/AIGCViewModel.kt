/*
 * Holds the current AIGC template and saves its synthesized image or video to the device gallery.
 * The template set through setPagTemplate supplies the local paths that the other methods read.
 * Without it, saving shows the save-error toast. Image saving asks for storage permission, shows a
 * loading dialog and hands the path to saveAlbum. saveVideoToAlbum re-encodes every frame on the
 * IO dispatcher with a scaled layout snapshot in the top-right corner. It then inserts the result
 * into the gallery on the main thread.
 */
package com.beldanex.fans.biz.aigc

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.net.Uri
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.beldanex.fans.R
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.basic.util.PermissionHelper
import com.beldanex.fans.biz.aigc.meta.AIGCPagTemplate
import com.beldanex.fans.biz.aigc.meta.ImgInfo
import com.beldanex.fans.foundation.album.VideoUtils
import com.beldanex.fans.remas.util.ImageUtils
import com.beldanex.fans.util.ToastUtil2
import com.beldanex.fans.util.d
import com.beldanex.kui.LoadingDialog
import com.bumptech.glide.Glide
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class AIGCViewModel : ViewModel() {
    /**
     * Source of every local path used below; it is null until setPagTemplate is called.
     */
    private var pagTemplate: AIGCPagTemplate? = null

    /**
     * Gives a file URI string for the synthesized image, or an empty string when there is no
     * template or its path is null or empty.
     */
    val synthesisImageUri: String
        get() {
            return pagTemplate?.synthesisImageLocalPath?.takeIf {
                it.isNotEmpty()
            }?.let {
                Uri.fromFile(File(it)).toString()
            } ?: ""
        }

    /**
     * Scales a snapshot of the layout to a height of about 14 dp, keeping its aspect ratio. When
     * it is too wide, the width shrinks to videoWidth minus about 12 dp. Example at density 2 with
     * a 200x50 snapshot: the target height is 28 and the width is 112. On a 720-wide video, 112+24
     * fits, giving 112x28. On a 100-wide video, the width becomes 76 and the height 19.
     */
    fun createScaledLayoutBitmap(
        markLayout: View,
        videoWidth: Int,
        videoHeight: Int,
    ): Bitmap {
        val bitmap = ImageUtils.viewToBitmap(markLayout)
        val density = AppContextHolder.getContext().resources.displayMetrics.density
        val startPadding = (14 * density + 0.5).toInt()
        val logoWidth = startPadding * bitmap.width / bitmap.height
        val endPadding = (12 * density + 0.5).toInt()
        val logoShowWidth =
            if (logoWidth + endPadding > videoWidth) {
                videoWidth - endPadding
            } else {
                logoWidth
            }
        val logoHeight = bitmap.height * logoShowWidth / bitmap.width
        return Bitmap.createScaledBitmap(bitmap, logoShowWidth, logoHeight, true)
    }

    /**
     * Loads the path through Glide and hands the result callback, view and page to
     * SaveAlbumListener, which is attached to the request before submit starts it.
     */
    fun saveAlbum(
        path: String,
        fragmentActivity: FragmentActivity,
        view: View,
        page: String,
        result: (Boolean) -> Unit = {},
    ) {
        Glide.with(fragmentActivity)
            .asBitmap()
            .load(path)
            .addListener(
                AlbumSaveListener(
                    fragmentActivity,
                    result,
                    this,
                    view,
                    page,
                ),
            ).submit()
    }

    @SuppressLint("CheckResult")
    fun saveImage(
        fragmentActivity: FragmentActivity?,
        markLayout: View,
        contentId: String,
    ) {
        if (fragmentActivity == null) {
            return
        }
        // The total event is reported before the permission request, so it counts every attempt,
        // denied ones included.
        AIGCRepo.reportResult(
            "save_image_total",
            0,
            0L,
        )
        val startTime = System.currentTimeMillis()
        PermissionHelper
            .requestPermissions(fragmentActivity, "android.permission.WRITE_EXTERNAL_STORAGE")
            .subscribe { granted ->
                if (granted) {
                    val imageUrl = pagTemplate?.synthesisImageLocalPath
                    // A missing template or an empty path ends here with the error toast, and no
                    // dialog is shown.
                    if (imageUrl.isNullOrEmpty()) {
                        ToastUtil2.showToast(fragmentActivity, fragmentActivity.getString(R.string.save_error))
                    } else {
                        // The dialog is cancelable. It and the start time go to
                        // SaveImageResultCallback, which receives the save outcome.
                        val progressDialog =
                            LoadingDialog(fragmentActivity).also {
                                it.setCancelable(true)
                                it.show()
                            }
                        saveAlbum(
                            imageUrl,
                            fragmentActivity,
                            markLayout,
                            contentId,
                            SaveImageCallback(progressDialog, startTime),
                        )
                    }
                } else {
                    // A denial is reported under the per-result event, with the time elapsed since
                    // the request began.
                    AIGCRepo.reportResult(
                        "save_image",
                        1002,
                        System.currentTimeMillis() - startTime,
                    )
                }
            }
    }

    @SuppressLint("CheckResult")
    fun saveVideo(
        activity: FragmentActivity?,
        markLayout: View,
        contentId: String,
    ) {
        if (activity == null) {
            return
        }
        AIGCRepo.reportResult("save_video_total", 0, 0L)
        val start = System.currentTimeMillis()
        // Shared with the permission callback, which creates and later closes the dialog
        val progressDialog = Ref.ObjectRef<LoadingDialog?>()
        PermissionHelper
            .requestPermissions(activity, "android.permission.WRITE_EXTERNAL_STORAGE")
            .subscribe(
                Consumer(SaveVideoCallback(
                    progressDialog,
                    activity,
                    this,
                    markLayout,
                    contentId,
                    start,
                )),
            )
    }

    fun saveVideoToAlbum(
        activity: FragmentActivity,
        view: View,
        page: String,
        onSuccess: () -> Unit,
        onFail: () -> Unit,
    ) {
        // Without a template video path nothing is launched, and neither onSuccess nor onFail
        // runs.
        val filePath = pagTemplate?.videoLocalPath
        if (filePath.isNullOrEmpty()) {
            ToastUtil2.showToast(activity, activity.getString(R.string.save_error))
            return
        }
        // The dimensions come from a short-lived reader, which is released before the coroutine
        // opens its own source and target readers.
        val videoUtils = VideoUtils(filePath)
        val width = videoUtils.getWidth()
        val height = videoUtils.getHeight()
        val logoBitmap = createScaledLayoutBitmap(view, width, height)
        videoUtils.release()
        // Any exception thrown in the launched coroutine goes to this handler, which calls onFail
        // in place of onSuccess.
        val handler =
            SaveVideoErrorHandler(
                CoroutineExceptionHandler.Key,
            ) {
                onFail()
            }
        viewModelScope.launch(Dispatchers.IO + handler) {
            val inputFilePath = File(filePath)
            val outputFilePath =
                File(inputFilePath.parentFile, "fans_content_${inputFilePath.name}")
            val sourceVideoUtils = VideoUtils(filePath)
            val targetVideoUtils = VideoUtils(outputFilePath.path)
            // The logo sits in the top-right corner of the output frame, flush with its right and
            // top edges, at the scaled bitmap's size.
            val logoRect = Rect(width - logoBitmap.width, 0, width, logoBitmap.height)
            try {
            // Decodes frames until buffer() returns null. Each frame is recycled after use,
            // whether or not it was rendered.
            while (true) {
                val buffer = sourceVideoUtils.buffer()
                if (buffer == null) {
                    break
                }
                var failCount = 0
                while (true) {
                    // Each attempt asks the target to render at the source size, resetting the
                    // canvas after a failure. After six failed attempts (failCount 6 > 5), the
                    // frame is skipped.
                    if (targetVideoUtils.render(buffer, RenderListener {
                            this.width = width
                            this.height = height
                        })
                    ) {
                        val logoCanvas = targetVideoUtils.canvas
                        val paint = targetVideoUtils.paint
                        // The frame is drawn rotated by the source rotation around the frame
                        // centre. The saved matrix is then restored so the logo is drawn
                        // unrotated.
                        val originalCanvasMatrix = Matrix(logoCanvas.matrix)
                        logoCanvas.rotate(sourceVideoUtils.rotate.toFloat(), (width / 2).toFloat(), (height / 2).toFloat())
                        logoCanvas.drawBitmap(buffer, 0.0f, 0.0f, paint)
                        logoCanvas.setMatrix(null)
                        logoCanvas.setMatrix(originalCanvasMatrix)
                        logoCanvas.drawBitmap(logoBitmap, null, logoRect, paint)
                        targetVideoUtils.updateRender()
                        break
                    }
                    targetVideoUtils.resetCanvas()
                    failCount++
                    if (failCount > 5) {
                        "saveVideoToAlbum render failed".d()
                        break
                    }
                }
                buffer.recycle()
            }
            } finally {
                sourceVideoUtils.release()
                targetVideoUtils.release()
            }
            // The gallery insertion uses the temporary output path. Only afterwards is the
            // original deleted and the output renamed onto the original name.
            withContext(Dispatchers.Main) {
                VideoUtils.insertVideo(AppContextHolder.getContext(), outputFilePath.path, page)
                inputFilePath.delete()
                outputFilePath.renameTo(inputFilePath)
                "saveVideoToAlbum suc".d()
                onSuccess()
            }
        }
    }

    fun syncChosenAigcImg(
        localFilePath: String?,
        imgInfo: ImgInfo?,
    ) {
        // When imgInfo is null the second check is also true, so past this guard imgInfo is
        // non-null for the later !!.
        if (localFilePath.isNullOrEmpty() || imgInfo?.fileId.isNullOrEmpty()) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            // The chosen image is sent and its response processed only when check returns a file
            // for the path. Otherwise the coroutine simply ends.
            File(localFilePath)
                .takeIf { it.exists() }
                ?.let { existingFile ->
                    syncChosenAigcImg(pagTemplate?.contentId, imgInfo!!, this@AIGCViewModel)
                }
        }
    }

    /**
     * Replaces any earlier template. It must be called before the save methods or
     * synthesisImageUri can give a non-error result.
     */
    fun setPagTemplate(pagTemplate: AIGCPagTemplate) {
        this.pagTemplate = pagTemplate
    }

    fun getPagTemplate(): AIGCPagTemplate? = pagTemplate

    /**
     * The image picked from the result strip becomes the chosen one: it is sent to the server and,
     * once accepted, written into the template (syncChosenAigcImg).
     */
    fun updateSelectedImage(contentId: String?, imgInfo: ImgInfo?) {
        if (imgInfo == null) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            syncChosenAigcImg(contentId, imgInfo, this@AIGCViewModel)
        }
    }
}
