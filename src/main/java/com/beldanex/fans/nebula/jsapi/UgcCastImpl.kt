/*
 * Runs a media pipeline for a list of UgcResource items: image and video processing, file upload,
 * adding video to images, and building a video from a template. Each public suspend batch method
 * starts one async job per list index on the injected scope and then awaits the jobs in index
 * order. The job functions receive the list, the index and this instance. Single-resource methods
 * block their thread with runBlocking. Processing writes its output path into each resource's
 * processedUrl, and the upload methods read that field back before they upload.
 */
package com.beldanex.fans.nebula.jsapi

import android.graphics.Rect
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.alipay.instantrun.ChangeQuickRedirect
import com.alipay.instantrun.PatchProxy
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.foundation.album.matisse.internal.utils.PathUtils
import com.beldanex.fans.monitor.StageMonitor
import com.beldanex.fans.monitor.UgcStage
import com.beldanex.fans.process.ImageProcess
import com.beldanex.fans.remas.internal.AppCacheDirs
import com.beldanex.fans.util.MediaUploader
import com.beldanex.fans.util.UniqueNameUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.suspendCoroutine
import report.ArEventReporter

internal class UgcCastImpl(val id: String, private val scope: CoroutineScope) {

  companion object {
    /**
     * Shared by all instances. When it is non-null, every method first calls PatchProxy.proxy with
     * its own key and returns early if the proxy reports isSupported, so none of the method's own
     * work runs.
     */
    @JvmField var changeQuickRedirect: ChangeQuickRedirect? = null
  }

  /**
   * Tag passed to every ArEventReporter warning from this class.
   */
  val tag = "assetUtils"

  suspend fun processImages(resources: List<UgcResource>) {
    if (changeQuickRedirect != null) {
      val proxy =
          PatchProxy.proxy(
              arrayOf<Any>(resources),
              this,
              changeQuickRedirect,
              false,
              "8357",
              arrayOf(List::class.java),
              Any::class.java
          )
      if (proxy.isSupported) {
        return
      }
    }
    try {
      // An empty list returns before any job starts, so no stage is tracked for it.
      if (resources.isEmpty()) return
      // All jobs are started before any await. Awaiting in index order means a job's exception is
      // rethrown only when its Deferred is reached, and the catch below then handles it.
      resources
          .indices
          .map { i -> scope.async { processImageJob(resources, i) } }
          .forEach { it.await() }
    } catch (e: Throwable) {
      // Any throwable, including one rethrown by await, is tracked under stage "processImage" with
      // code "4". It is then replaced by an AssetUtilsException with code 400 that carries the
      // original message.
      AssetUtilsHandler.trackStage(
          id,
          "processImage",
          mapOf("code" to "4", "message" to e.message)
      )
      throw AssetUtilsException(400, "processImages error ${e.message}")
    }
  }

  internal fun processSingleImage(resource: UgcResource, action: UgcAction) {
    if (changeQuickRedirect != null) {
      val proxy =
          PatchProxy.proxy(
              arrayOf<Any>(resource, action),
              this,
              changeQuickRedirect,
              false,
              "8364",
              arrayOf(UgcResource::class.java, UgcAction::class.java),
              Void.TYPE
          )
      if (proxy.isSupported) {
        return
      }
    }
    val url = resource.url
    // A null or empty url fails before the image processor is created or any file is written.
    if (url.isNullOrEmpty()) throw IllegalArgumentException("image resource not found")
    val processor =
        ImageProcess(url).apply {
          quality = action.imageQuality
          action.cropRect?.let { r ->
            val x = r.x
            val y = r.y
            val w = r.w
            val h = r.h
            // The crop is applied only when both width and height are positive, and a missing x or
            // y counts as 0. For example, x=10, y=null, w=100, h=50 gives Rect(10, 0, 110, 50).
            if (w != null && w > 0 && h != null && h > 0) {
              cropRect = Rect(x ?: 0, y ?: 0, (x ?: 0) + w, (y ?: 0) + h)
            }
          }
        }
    // The output goes into the app cache directory under a generated unique name, with the
    // extension the processor reports. It must be set before process() is called.
    val dstUrl =
        "${AppCacheDirs.cacheDirPath()}${UniqueNameUtil.generate()}.${processor.getFileExtension()}"
    processor.outputPath = dstUrl
    processor.process()
    // processedUrl is assigned only after process() returns, so an exception from process() leaves
    // the resource unchanged.
    resource.processedUrl = dstUrl
  }

  internal fun processSingleVideo(resource: UgcResource, action: UgcAction) {
    if (changeQuickRedirect != null) {
      val proxy =
          PatchProxy.proxy(
              arrayOf<Any>(resource, action),
              this,
              changeQuickRedirect,
              false,
              "8365",
              arrayOf(UgcResource::class.java, UgcAction::class.java),
              Void.TYPE
          )
      if (proxy.isSupported) {
        return
      }
    }
    val url = resource.url
    if (url.isNullOrEmpty()) throw IllegalArgumentException("video resource not found")
    // Blocks the calling thread until the suspend video job finishes, and passes on any exception
    // it throws.
    runBlocking { processSingleVideoJob(resource, action) }
  }

  suspend fun processVideos(resources: List<UgcResource>) {
    if (changeQuickRedirect != null) {
      val proxy =
          PatchProxy.proxy(
              arrayOf<Any>(resources),
              this,
              changeQuickRedirect,
              false,
              "8358",
              arrayOf(List::class.java),
              Any::class.java
          )
      if (proxy.isSupported) {
        return
      }
    }
    // Unlike processImages, there is no catch here, so a job's exception reaches the caller
    // unchanged.
    if (resources.isEmpty()) return
    resources
        .indices
        .map { i -> scope.async { processVideoJob(resources, i) } }
        .forEach { it.await() }
  }

  internal fun uploadImage(resource: UgcResource): Unit {
    if (changeQuickRedirect != null) {
      val proxy =
          PatchProxy.proxy(
              arrayOf<Any>(resource),
              this,
              changeQuickRedirect,
              false,
              "8362",
              arrayOf(UgcResource::class.java),
              Void.TYPE
          )
      if (proxy.isSupported) {
        return
      }
    }
    // When no earlier step set processedUrl, it is derived from url. Type 1 is resolved to a path
    // with PathUtils.getPath and the app context. Type 2 uses url as it is. Any other type leaves
    // the field empty, and the check below then throws.
    if (resource.processedUrl.isNullOrEmpty()) {
      when (PathUtils.getPathType(resource.url)) {
        1 -> {
          resource.processedUrl =
              PathUtils.getPath(AppContextHolder.context(), Uri.parse(resource.url))
        }
        2 -> {
          resource.processedUrl = resource.url
        }
      }
    }
    if (resource.processedUrl.isNullOrEmpty()) {
      throw IllegalArgumentException("image url is wrong")
    }
    // Tracks the "imageUpload" stage, then suspends until UploadImageCallback resumes it.
    // runBlocking holds the calling thread for the whole upload, and processedUrl is non-null here
    // because of the check above.
    return runBlocking {
      AssetUtilsHandler.trackStage(id, "imageUpload")
      suspendCoroutine<Unit> {
        MediaUploader.upload(
            resource.processedUrl!!,
            callback = UploadImageCallback(resource, it, this@UgcCastImpl))
      }
    }
  }

  internal fun uploadVideo(resource: UgcResource): Unit {
    if (changeQuickRedirect != null) {
      val proxy =
          PatchProxy.proxy(
              arrayOf<Any>(resource),
              this,
              changeQuickRedirect,
              false,
              "8363",
              arrayOf(UgcResource::class.java),
              Void.TYPE
          )
      if (proxy.isSupported) {
        return
      }
    }
    if (resource.processedUrl.isNullOrEmpty()) {
      when (PathUtils.getPathType(resource.url)) {
        1 -> {
          resource.processedUrl =
              PathUtils.getPath(AppContextHolder.context(), Uri.parse(resource.url))
        }
        2 -> {
          resource.processedUrl = resource.url
        }
      }
    }
    if (resource.processedUrl.isNullOrEmpty()) {
      throw IllegalArgumentException("video url is wrong")
    }
    // Blocks the thread for the whole video upload job in the same way as the image upload.
    return runBlocking { uploadVideoJob(resource) }
  }

  suspend fun fileUpload(resources: List<UgcResource>) {
    if (changeQuickRedirect != null) {
      val proxy =
          PatchProxy.proxy(
              arrayOf<Any>(resources),
              this,
              changeQuickRedirect,
              false,
              "8361",
              arrayOf(List::class.java),
              Any::class.java
          )
      if (proxy.isSupported) {
        return
      }
    }
    // An empty list only logs a warning, and no job is started.
    if (resources.isEmpty()) {
      ArEventReporter.warn(tag, "fileUpload resources isNullOrEmpty()")
      return
    }
    resources
        .indices
        .map { i -> scope.async { fileUploadJob(resources, i) } }
        .forEach { it.await() }
  }

  suspend fun videoAddToImage(resources: List<UgcResource>, monitor: StageMonitor) {
    if (changeQuickRedirect != null) {
      val proxy =
          PatchProxy.proxy(
              arrayOf<Any>(resources, monitor),
              this,
              changeQuickRedirect,
              false,
              "8360",
              arrayOf(List::class.java, StageMonitor::class.java),
              Any::class.java
          )
      if (proxy.isSupported) {
        return
      }
    }
    // Only resources whose action is ADD_VIDEO_TO_IMAGE are handled. If none match, the monitor is
    // never started.
    val stageResource =
        AssetUtilsHandler.filterByAction(resources, UgcActionType.ADD_VIDEO_TO_IMAGE)
    if (stageResource.isEmpty()) return
    // begin and end bracket the whole stage. end runs only after every job has been awaited, so an
    // exception from a job skips it.
    monitor.startStage(UgcStage.ADD_VIDEO_TO_IMAGE, stageResource)
    stageResource
        .indices
        .map { i -> scope.async { videoAddToImageJob(stageResource, i) } }
        .forEach { it.await() }
    monitor.endStage(UgcStage.ADD_VIDEO_TO_IMAGE)
  }

  /**
   * Returns the string produced by generateVideoBlock, or "" when pagResource is null, the
   * template url is null or empty, or the list is empty. When the proxy handles the call, its
   * result is cast to String.
   */
  @Throws(Exception::class)
  fun generateVideo(
      id: String?,
      fragment: FragmentActivity?,
      pagResource: PagResource?,
      resources: List<UgcResource>
  ): String {
    if (changeQuickRedirect != null) {
      val proxy =
          PatchProxy.proxy(
              arrayOf<Any?>(id, fragment, pagResource, resources),
              this,
              changeQuickRedirect,
              false,
              "8359",
              arrayOf(
                  String::class.java,
                  FragmentActivity::class.java,
                  PagResource::class.java,
                  List::class.java
              ),
              String::class.java
          )
      if (proxy.isSupported) {
        return proxy.result as String
      }
    }
    if (pagResource == null) {
      ArEventReporter.warn(tag, "generateVideo pagResource is null")
      return ""
    }
    val templateUrl = pagResource.videoTemplateUrl
    val templateFileId = pagResource.videoTemplateFileId
    val audioUrl = pagResource.audioUrl
    val audioFileId = pagResource.audioFileId
    // Both a template url and at least one resource are required. The file ids and audio fields
    // are passed on even when they are null.
    return if (!templateUrl.isNullOrEmpty() && resources.isNotEmpty()) {
      var videoUrl = ""
      // The result of the blocking call is assigned to videoUrl from inside the lambda, and this
      // thread waits until generateVideoBlock returns.
      runBlocking {
        videoUrl =
            generateVideo(
                resources,
                id,
                templateUrl,
                templateFileId,
                audioUrl,
                audioFileId,
                fragment
            )
      }
      videoUrl
    } else {
      ArEventReporter.warn(tag, "generateVideo templateUrl or resources isNullOrEmpty()")
      ""
    }
  }

}
