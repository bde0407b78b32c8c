/*
 * Holds the state of a preview screen that plays a video URL passed in by an intent, lets the user
 * pick a local asset to merge with that video and an audio URL, and then builds a navigation URI
 * carrying the result. parseH5Data must run first, because it fills the URL fields that
 * buildMediaItem, executeProcessVideo and buildTargetUri all read. selectAsset runs
 * MovieMaterial.process on a background dispatcher. Each of its callbacks hops back to Main
 * to update stage, progress, mediaData and materialData. Whether materialData holds a result
 * decides what reset clears and what buildTargetUri returns.
 */
package com.beldanex.fans.biz.ipvideo

import android.content.Intent
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.beldanex.fans.biz.mediadetail.FansPlayerManager
import com.beldanex.fans.biz.ugc.MovieMaterial
import com.beldanex.fans.remas.internal.AppCacheDirs
import com.beldanex.fans.remas.util.ImageUtils
import com.beldanex.fans.util.Resource2
import com.beldanex.fans.util.ToastUtil2
import com.beldanex.fans.util.UniqueNameUtil
import com.beldanex.fans.util.trackEvent
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import media.MediaSource

class IPVideoPreviewViewModel : ViewModel(){

    val mediaData = MutableLiveData<MediaItem>()

    /**
     * Starts at BEFORE. It moves to PROCESSING on the Loading callback and to AFTER on success.
     * Failure or reset sets it back to BEFORE.
     */
    val stage = MutableLiveData<ProcessStage>().apply {
        value = ProcessStage.BEFORE
    }

    val progress = MutableLiveData<Int>().apply {
        value = 0
    }

    /**
     * Non-null only after a generation succeeds. buildTargetUri checks it to decide whether to
     * rewrite the target.
     */
    private val materialData = MutableLiveData<MovieMaterial.VideoInfo>()

    private var backgroundImageUrl = ""

    private var videoUrl = ""

    private var audioUrl = ""

    private var targetUrl = ""

    fun parseH5Data(intent: Intent) {
        backgroundImageUrl = intent.getStringExtra("backgroundImageUrl").orEmpty()
        videoUrl = intent.getStringExtra("videoUrl").orEmpty()
        audioUrl = intent.getStringExtra("audioUrl").orEmpty()
        targetUrl = intent.getStringExtra("targetUrl").orEmpty()

        // A media item is built only when a video URL arrived; otherwise mediaData stays unset and
        // loadPlayerSource does nothing.
        if (videoUrl.isNotEmpty() && videoUrl.isNotEmpty()){
            mediaData.value = buildMediaItem()
        }

        trackEvent("IPVideo", mapOf(
            "stage" to "parseH5Data",
            "backgroundImageUrl" to backgroundImageUrl,
            "videoUrl" to videoUrl,
            "audioUrl" to audioUrl,
            "targetUrl" to targetUrl
        ))
    }

    private fun buildMediaItem() : MediaItem{
        // Looping is off, so playback stops at the end of the clip.
        val mediaSource = MediaSource.fromUrl(videoUrl, true).apply {
            setLoop(false)
        }
        return MediaItem(mediaSource, backgroundImageUrl)
    }

    fun loadPlayerSource(playerManager : FansPlayerManager){
         mediaData.value?.let { playerManager.setMediaSource(it.mediaSource) }
    }

    fun selectAsset(path: String) {
        // The callbacks may run off the main thread, so each one launches on Main before setting
        // LiveData values.
        executeProcessVideo(path, {
            viewModelScope.launch(Dispatchers.Main) {
                stage.value = ProcessStage.PROCESSING
                progress.value = 0
            }
        },{
            viewModelScope.launch(Dispatchers.Main) {
                progress.value = it
            }
        },{
            viewModelScope.launch(Dispatchers.Main) {
                ToastUtil2.show("视频处理失败了，再试一次吧")
                stage.value = ProcessStage.BEFORE
            }
        }, { info ->
            viewModelScope.launch(Dispatchers.Main) {
                stage.value = ProcessStage.AFTER
                val mediaSource = MediaSource.fromPath(info.path, true).apply {
                    setLoop(false)
                }
                // The player now shows the generated local file and its cover instead of the
                // remote video.
                mediaData.value = MediaItem(mediaSource, info.coverPath, info.duration, true)
                materialData.value = info
            }
        })
    }

    private fun executeProcessVideo(
        path: String,
        start: () -> Unit,
        progress: (Int) -> Unit,
        failed: () -> Unit,
        success: (MovieMaterial.VideoInfo) -> Unit,
    ) {
        // Any uncaught exception in the generation coroutine is logged and then routed to failed,
        // which shows the toast and returns the stage to BEFORE.
        val mExceptionHandler = CoroutineExceptionHandler { _, exception ->
            trackEvent("IPVideo", mapOf(
                "stage" to "processKXMH",
                "error" to exception.message
            ))
            failed()
        }
        viewModelScope.launch(Dispatchers.Default + mExceptionHandler) {
            // The picked path fills either videoPicPath or videoPath, depending on whether it is
            // an image; the other field stays empty.
            val isImage = ImageUtils.isImage(path)
            val metadata = MovieMaterial.MovieMaterialMetadata(
                videoUrl = videoUrl,
                videoFileId = "",
                userSelectedVideoPath = if (isImage) "" else path,
                userSelectedImagePath = if (isImage) path else "",
                audioUrl = audioUrl,
                outputPath = AppCacheDirs.cacheDirPath() + UniqueNameUtil.generate() + ".mp4",
                progressHandler = {
                    progress(it.toInt())
                },
                completionHandler = { result ->
                    if (result is Resource2.Failure) {
                        trackEvent("IPVideo", mapOf(
                            "stage" to "processKXMH",
                            "code" to "${result.code}",
                            "message" to "${result.message}",
                        ))
                        failed()
                    } else if (result == Resource2.Loading) {
                        start()
                    } else if (result is Resource2.Success) {
                        trackEvent("IPVideo", mapOf(
                            "stage"   to "processKXMH",
                            "code"    to "0",
                            "message" to "success",
                            "data"    to result.data.path
                        ))
                        success(result.data)
                    }
                }
            )
            val movieMaterial = MovieMaterial()
            movieMaterial.process(metadata)
        }
    }

    fun reset(){
        stage.value = ProcessStage.BEFORE
        // Rebuilds the item from the stored video and background URLs, dropping the generated
        // media.
        mediaData.value = buildMediaItem()
        materialData.value = null
    }

    fun buildTargetUri() : Uri{
        val info = materialData.value
        val uri = Uri.parse(targetUrl)
        // The real destination is nested inside targetUrl as its "url" query parameter.
        val target = uri.getQueryParameter("url")
        return if (info!= null && target != null){
            // The duration is divided by 1000 before sending; for example, 15300 is sent as
            // "15.3".
            val targetWithMaterialInfo = Uri.parse(target).buildUpon()
                .appendQueryParameter("path", info.path)
                .appendQueryParameter("coverUrl", info.coverPath)
                .appendQueryParameter("size", info.size.toString())
                .appendQueryParameter("duration", (info.duration/1000f).toString())
                .appendQueryParameter("width", info.width.toString())
                .appendQueryParameter("height", info.height.toString())
                .appendQueryParameter("audioPath", info.audioPath)
                .appendQueryParameter("localPath", "http://video" + info.path)
                .build()
                .toString()

            // Copies every outer query parameter and then replaces "url" with the enriched inner
            // URI. The map keeps insertion order, so "url" stays in its original position.
            // getQueryParameter returns only the first value, so a repeated name ends up as a
            // single entry.
            val queryParameters = mutableMapOf<String,String?>().apply {
                uri.queryParameterNames.forEach { paramName ->
                    this[paramName] = uri.getQueryParameter(paramName)
                }
            }.apply {
                this["url"] = targetWithMaterialInfo
            }

            val builder = uri.buildUpon()
                .clearQuery()

            // Entries whose value is null are left out of the rebuilt query.
            queryParameters.forEach { (key, value) ->
                if (value != null) {
                    builder.appendQueryParameter(key, value)
                }
            }

            val targetNeedNavigate = builder.build()

            trackEvent("IPVideo", mapOf(
                "stage" to "goToH5Page",
                "targetUrl" to targetNeedNavigate
            ))

            targetNeedNavigate
        } else {
            // Without a generated result, or without an inner url to carry it, targetUrl is
            // returned unchanged.
            Uri.parse(targetUrl)
        }
    }

    companion object
}
