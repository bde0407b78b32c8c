/*
 * Keeps a remotely configured guide video and backup image ready on the device. The JSON config
 * under key tab_world_guide_media is parsed once into config, and every public entry point loads
 * it first. preloadAsync hands loadBackupImage to a background executor, which starts
 * downloadVideo and asks Glide to fetch the backup image. downloadVideo compares the MD5 of the
 * local file with the configured one and, when they differ, launches a download whose callback
 * copies the finished file onto videoPath. getLocalVideoPath returns that path only once the copy
 * exists, so callers get null until a download has completed.
 */
package com.beldanex.fans.biz.tab3

import com.alibaba.fastjson.JSON
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.remas.DefaultSessionHolder
import com.beldanex.fans.remas.util.BackgroundExecutor
import com.beldanex.fans.remas.util.FileUtils2
import com.beldanex.fans.remas.util.ThreadUtils
import com.beldanex.fans.util.ConfigUtil
import com.alipay.mobile.common.transport.utils.NetworkUtils
import com.alipay.mobile.common.utils.MD5Util
import com.bumptech.glide.Glide
import com.mpaas.mas.adapter.api.MPLogger
import callback.DownloadCallbackAdapter
import download.DownloadFile
import download.DownloadResult
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object GuideMediaManager {

    /**
     * Fixed destination in the app's files dir; the download callback copies here and
     * getLocalVideoPath reads from here, so both sides rely on this one path.
     */
    private val videoPath = File(AppContextHolder.getContext().filesDir, "tab_world_guide.mp4").absolutePath

    /**
     * Null until a config string parses; it stays null when the key is missing, empty or not
     * parseable as Config, and then the getters return null and downloadVideo does nothing.
     */
    private var config: Config? = null

    fun getBackUpImageUrl(): String? {
        loadConfig()
        return config?.backUpImageUrl
    }

    /**
     * Only reports an existing file and never starts a download, so preloadAsync must have run
     * earlier for this to return a path.
     */
    fun getLocalVideoPath(): String? {
        loadConfig()
        return if (FileUtils2.exists(videoPath)) {
            videoPath
        } else {
            null
        }
    }

    /**
     * 异步方式预加载启动引导图片、视频
     */
    fun preloadAsync() {
        loadConfig()
        BackgroundExecutor.execute {
            loadBackupImage()
        }
    }

    /**
     * Parses at most once: after a successful parse the early return keeps the cached object,
     * while a missing key or a parse failure swallowed by runCatching leaves config null so the
     * next call tries again.
     */
    fun loadConfig() {
        if (config != null) {
            return
        }
        val configStr = ConfigUtil.getString("tab_world_guide_media", null)
        if (configStr.isNullOrEmpty()) {
            return
        }
        runCatching {
            config = JSON.parseObject(configStr, Config::class.java)
        }
    }

    fun loadBackupImage() {
        downloadVideo()
        // submit() with no target only fetches the image, warming Glide's cache for a later load
        // of the same URL.
        if (!config?.backUpImageUrl.isNullOrEmpty()) {
            Glide.with(AppContextHolder.getContext())
                .load(config?.backUpImageUrl)
                .submit()
        }
    }

    fun downloadVideo() {
        // Both URL and MD5 are required; the MD5 decides whether the local copy is current and is
        // also handed to the download task.
        if (config?.videoUrl.isNullOrEmpty()) {
            return
        }
        if (config?.videoMd5.isNullOrEmpty()) {
            return
        }
        GlobalScope.launch(context = DownloadErrorHandler() + Dispatchers.Default) {
            // Hashing a file is disk work, so it runs on the IO dispatcher; a null result never
            // equals the configured MD5, so the download goes ahead.
            val md5 = withContext(Dispatchers.IO) {
                MD5Util.getFileMD5String(File(videoPath))
            }
            // Skips the download when the existing file already matches the configured MD5, for
            // example one saved by an earlier run.
            if (md5 != null && md5 == config?.videoMd5) {
                return@launch
            }
            // The download starts only when NetworkUtils.getNetworkType returns 3; for any other
            // value nothing happens until a later call.
            if (NetworkUtils.getNetworkType(AppContextHolder.getContext()) == 3) {
                DefaultSessionHolder.session().createTask(
                    DownloadFile(config!!.videoUrl!!).also {
                        it.setMd5(config?.videoMd5)
                    },
                    DownloadCallback(),
                    4
                ).start()
            }
        }
    }

    /**
     * Attached to the download coroutine, it reports any uncaught throwable through MPLogger as an
     * exception event carrying the full stack trace, the message (empty when null) and result -1.
     */
    private class DownloadErrorHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            val sw: StringWriter = StringWriter()
            val pw: PrintWriter = PrintWriter(sw)
            exception.printStackTrace(pw)
            pw.flush()
            val stackTrace: String = sw.toString()
            val eventMap = mutableMapOf<String, String>()
            eventMap["errorTrace"] = stackTrace
            eventMap["msg"] = exception.message ?: ""
            eventMap["result"] = "-1"
            eventMap["note"] = "guide_video_download_error"
            MPLogger.event("exception", "exception", eventMap)
            pw.close()
        }
    }

    /**
     * A null result is ignored; otherwise the saved file is copied onto videoPath on a shared
     * executor, after which getLocalVideoPath finds it.
     */
    private class DownloadCallback : DownloadCallbackAdapter() {
        override fun onComplete(result: DownloadResult?) {
            if (result == null) {
                return
            }
            ThreadUtils.getExecutor().submit {
                val tmpFile = File("$videoPath.tmp")
                FileUtils2.copyFile(result.localPath, tmpFile.absolutePath)
                if (tmpFile.length() == File(result.localPath).length()) {
                    tmpFile.renameTo(File(videoPath))
                }
            }
        }
    }
}
