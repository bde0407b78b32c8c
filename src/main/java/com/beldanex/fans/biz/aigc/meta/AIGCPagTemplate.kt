/*
 * Describes an AIGC content item that fastjson fills from the named JSON fields, and turns its
 * remote resources into local files before use. downloadResources picks one of three paths: video,
 * multi-image or PAG template. Each path builds DownloadFile entries keyed by a file id, which is
 * the URL's MD5 when none is set. It hands them to the session downloader from a MainScope
 * coroutine and suspends until a callback resumes with the same instance, now holding local paths,
 * or with null on failure. The multi-image path runs the PAG path first and then downloads each
 * image.
 */
package com.beldanex.fans.biz.aigc.meta

import com.alibaba.fastjson.annotation.JSONField
import com.alipay.mobile.common.utils.MD5Util
import com.beldanex.fans.remas.DefaultSessionHolder
import com.beldanex.fans.remas.internal.AppCacheDirs
import com.beldanex.fans.remas.util.FileUtils2
import com.beldanex.fans.util.UniqueNameUtil
import download.DownloadFile
import download.DownloadResult
import download.DownloadProgress
import callback.DownloadCallback
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Mutable bean that the companion's download routines change in place and hand back, so callers
 * get the same instance they passed in rather than a copy.
 */
class AIGCPagTemplate : IPagTemplate {
    companion object {
        /**
         * 将下载结果的本地路径写回模板中对应的资源
         */
        private fun applyLocalPath(result: DownloadResult, template: PagTemplate?): Boolean {
            // A null template matches nothing and reports false.
            template ?: return false
            // A match on the main template writes its url and returns true at once, so the sources
            // and audio are not checked for that result. Otherwise every source with the same id
            // gets the path, and the method returns false even when a source or the audio matched.
            if (result.fileId == template.fileId) {
                template.url = result.localPath
                return true
            }
            template.sourceList?.forEach {
                if (result.fileId == it?.fileId) {
                    it?.url = result.localPath
                }
            }
            // Audio is checked last; its url is overwritten only when its fileId equals the
            // result's.
            if (template.audio != null && result.fileId == template.audio?.fileId) {
                template.audio?.url = result.localPath
            }
            return false
        }

        /**
         * 收集模板中需要下载的资源
         */
        private fun collectPagFiles(template: PagTemplate?, list: MutableList<DownloadFile>) {
            // Precondition: a non-null template must have a non-null url, because it is
            // force-unwrapped below.
            template ?: return
            // 主资源
            if (PagTemplate.isHttpsUrl(template.url!!)) {
                DownloadFile(template.url!!).apply {
                    // The MD5 id is written back into the template so that applyLocalPath can
                    // later match the download result by the same id.
                    if (template.fileId.isNullOrEmpty()) {
                        template.fileId = MD5Util.getMD5String(template.url)
                    }
                    this.setFileId(template.fileId!!)
                }.also {
                    list.add(it)
                }
            }

            template.sourceList?.forEach {
                // Null sources, empty URLs and non-https URLs are skipped and keep their original
                // url.
                if (it != null && !it.url.isNullOrEmpty() && PagTemplate.isHttpsUrl(it.url!!)) {
                    if (it.fileId.isNullOrEmpty()) {
                        it.fileId = MD5Util.getMD5String(it.url!!)
                    }
                    DownloadFile(it.url!!).apply {
                        this.setFileId(it.fileId!!)
                    }.also { newFile ->
                        list.add(newFile)
                    }
                }
            }

            // The audio@ label makes fileId read from the audio, while the inner apply's this is
            // the DownloadFile.
            template.audio?.apply audio@{
                if (!this.url.isNullOrEmpty() && PagTemplate.isHttpsUrl(this.url!!)) {
                    if (this.fileId.isNullOrEmpty()) {
                        this.fileId = MD5Util.getMD5String(this.url!!)
                    }
                    DownloadFile(this.url!!).apply {
                        this.setFileId(this@audio.fileId!!)
                    }.also { newFile ->
                        list.add(newFile)
                    }
                }
            }
        }

        /**
         * Video is tested first, so a VIDEO item that also has several images takes the video
         * path. Multi-image needs more than one imgInfo, and everything else goes through the PAG
         * path.
         */
        suspend fun downloadResources(template: AIGCPagTemplate?): AIGCPagTemplate? {
            template ?: return null
            return if (template.isVideo()) {
                downloadVideoResource(template)
            } else if (template.isMultiImage()) {
                downloadMultipleImageResource(template)
            } else {
                downloadPagResource(template)
            }
        }

        private suspend fun downloadPagResource(template: AIGCPagTemplate): AIGCPagTemplate? =
            suspendCancellableCoroutine { continuation ->
                val files = mutableListOf<DownloadFile>()
                //主模板
                collectPagFiles(template.pagTemplate, files)
                //合成图片
                if (!template.synthesisImageUrl.isNullOrEmpty() && PagTemplate.isHttpsUrl(template.synthesisImageUrl!!)) {
                    files.add(DownloadFile(template.synthesisImageUrl!!).apply {
                        // The synthesis image id is never stored on the template. The result is
                        // matched later by hashing the same URL again.
                        this.setFileId(MD5Util.getMD5String(template.synthesisImageUrl))
                    })
                }
                // With nothing to download, the call resumes at once with the template unchanged.
                if (files.isEmpty()) {
                    continuation.resume(template)
                    return@suspendCancellableCoroutine
                }
                // The batch is started from a MainScope coroutine, and the continuation is resumed
                // only from the onSuccess or onFailure callbacks.
                MainScope().launch {
                    DefaultSessionHolder.instance.session().downloadBatch(
                        files, null, 7
                    ).onSuccess { resources ->
                        resources.forEach {
                            //合成图片
                            if (!template.synthesisImageUrl.isNullOrEmpty() && it.fileId == MD5Util.getMD5String(
                                    template.synthesisImageUrl
                                )
                            ) {
                                // Matching results one by one lets the same loop route each file
                                // to either the synthesis image or the main template.
                                template.synthesisImageLocalPath = it.localPath
                            }
                            //主模板
                            applyLocalPath(it, template.pagTemplate)
                        }
                        // Resumes with the same instance, which now holds local paths for every
                        // matched resource.
                        continuation.resume(template)
                    }.onFailure { _, _, _ ->
                        continuation.resume(null)
                    }.start()
                }

            }

        private suspend fun downloadVideoResource(template: AIGCPagTemplate): AIGCPagTemplate? =
            suspendCancellableCoroutine { continuation ->
                val files = mutableListOf<DownloadFile>()
                //视频资源
                if (!template.videoUrl.isNullOrEmpty()) {
                    files.add(DownloadFile(template.videoUrl!!).apply {
                        this.setFileId(MD5Util.getMD5String(template.videoUrl))
                    })
                }
                //合成图片
                if (!template.synthesisImageUrl.isNullOrEmpty() && PagTemplate.isHttpsUrl(template.synthesisImageUrl!!)) {
                    files.add(DownloadFile(template.synthesisImageUrl!!).apply {
                        this.setFileId(MD5Util.getMD5String(template.synthesisImageUrl))
                    })
                }
                if (files.isEmpty()) {
                    continuation.resume(template)
                    return@suspendCancellableCoroutine
                }
                MainScope().launch {
                    DefaultSessionHolder.instance.session().downloadBatch(
                        files, null, 7
                    ).onSuccess { resources ->
                        resources.forEach {
                            //视频
                            if (!template.videoUrl.isNullOrEmpty() && it.fileId == MD5Util.getMD5String(
                                    template.videoUrl
                                )
                            ) {
                                // The downloaded video is copied to a uniquely named file in the
                                // app cache dir and keeps its extension. For example, a result
                                // ending in ".mp4" becomes dir + name + ".mp4", and videoLocalPath
                                // points at the copy, not at the downloader's file.
                                val file = AppCacheDirs.cacheDirPath() + UniqueNameUtil.name() +
                                        "." + File(it.localPath).extension
                                FileUtils2.copyFile(it.localPath, file)
                                template.videoLocalPath = file
                            }
                            //合成图片
                            if (!template.synthesisImageUrl.isNullOrEmpty() && it.fileId == MD5Util.getMD5String(
                                    template.synthesisImageUrl
                                )
                            ) {
                                template.synthesisImageLocalPath = it.localPath
                            }
                        }
                        continuation.resume(template)
                    }.onFailure { _, _, _ ->
                        continuation.resume(null)
                    }.start()
                }

            }

        private suspend fun downloadMultipleImageResource(template: AIGCPagTemplate): AIGCPagTemplate? {
            // 先下载pag资源
            val downloaded = downloadPagResource(template) ?: return null

            return suspendCancellableCoroutine { continuation ->
                val images = downloaded.imgInfos
                // No images means the PAG result is returned as is.
                if (images.isNullOrEmpty()) {
                    continuation.resume(downloaded)
                    return@suspendCancellableCoroutine
                }
                MainScope().launch {
                    // 已下载成功的图片本地路径
                    val responded = mutableListOf<String>()
                    // 已处理完毕的图片数量
                    val settled = AtomicInteger(0)
                    // Downloads start in index order, and the outcome is settled only when every
                    // image's step has finished.
                    for (index in images.indices) {
                        val img = images[index]
                        val url = img.url ?: ""
                        val fileId = img.fileId ?: ""
                        if (PagTemplate.isHttpsUrl(url)) {
                            val file = DownloadFile(url)
                            // An existing fileId is kept; otherwise the MD5 of the URL is used, as
                            // in the other paths.
                            if (fileId.isEmpty()) {
                                file.setFileId(MD5Util.getMD5String(url))
                            } else {
                                file.setFileId(fileId)
                            }
                            DefaultSessionHolder.instance.session().download(
                                file,
                                object : DownloadCallback {
                                    override fun onStart() {}
                                    override fun onProgress(progress: DownloadProgress) {}
                                    override fun onComplete(result: DownloadResult?) {
                                        val path = result?.localPath
                                        if (!path.isNullOrEmpty()) {
                                            // Each image records its own path, which
                                            // updateValueWhenDownloaded later reads.
                                            img.localPath = path
                                            responded.add(path)
                                        }
                                        // Only the step that finishes last resumes. For example,
                                        // with three images the third finished step checks
                                        // responded and resumes with null or with the template.
                                        if (settled.incrementAndGet() == images.size) {
                                            if (responded.isEmpty()) {
                                                continuation.resume(null)
                                            } else {
                                                // Before resuming, fills the synthesis fields from
                                                // the first image that has a local path.
                                                downloaded.updateValueWhenDownloaded()
                                                continuation.resume(downloaded)
                                            }
                                        }
                                    }
                                }).start()
                        } else {
                            // A non-https image finishes its step at once; if it is the last
                            // step to finish, the outcome is settled during the loop itself.
                            if (settled.incrementAndGet() == images.size) {
                                if (responded.isEmpty()) {
                                    continuation.resume(null)
                                } else {
                                    downloaded.updateValueWhenDownloaded()
                                    continuation.resume(downloaded)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * isVideo compares this with "VIDEO".
     */
    @JSONField(name = "contentType")
    var contentType: String? = null

    @JSONField(name = "coverUrl")
    var coverUrl: String? = null

    @JSONField(name = "videoUrl")
    var videoUrl: String? = null

    //本地视频文件路径
    @JSONField(name = "videoLocalPath")
    var videoLocalPath: String? = null

    /**
     * Passed with the chosen image's local path to pagTemplate in updateValueWhenDownloaded.
     */
    @JSONField(name = "source")
    var source: SourceFile? = null

    /**
     * Holds more than one entry for multi-image items; each entry receives its localPath after
     * download.
     */
    @JSONField(name = "imgInfos")
    var imgInfos: MutableList<ImgInfo>? = null

    @JSONField(name = "synthesisImageUrl")
    var synthesisImageUrl: String? = null

    //本地合成图片路径
    @JSONField(name = "synthesisImageLocalPath")
    var synthesisImageLocalPath: String? = null

    @JSONField(name = "contentId")
    var contentId: String? = null

    @JSONField(name = "status")
    var status: String? = null

    /**
     * Collected for download by collectPagFiles, and its urls are replaced with local paths.
     */
    @JSONField(name = "pagTemplate")
    var pagTemplate: PagTemplate? = null

    @JSONField(name = "aigcInitId")
    var aigcInitId: String? = null

    /**
     * 是否是视频类型
     */
    fun isVideo(): Boolean {
        // Needs both the VIDEO type and a non-empty videoUrl; a VIDEO item without a URL falls
        // through to the other paths.
        return contentType == "VIDEO" && !videoUrl.isNullOrEmpty()
    }

    /**
     * 是否是多图类型
     */
    fun isMultiImage(): Boolean {
        // True only for two or more images. For example, one image gives false and takes the PAG
        // path.
        return if (imgInfos == null || imgInfos!!.isEmpty()) {
            false
        } else imgInfos!!.size > 1
    }

    /**
     * 更新下载完毕后才有的数据
     */
    fun updateValueWhenDownloaded() {
        // first throws NoSuchElementException when no image has both a url and a localPath. In
        // this class it is called only after at least one image got a local path.
        imgInfos?.let { images ->
            images.first { !it.url.isNullOrEmpty() && !it.localPath.isNullOrEmpty() }.also {
                synthesisImageUrl = it.url
                synthesisImageLocalPath = it.localPath
                // Passes the chosen image's local path along with source to the PAG template.
                pagTemplate?.updateSourceFileBySource(source, it.localPath)
            }
        }
    }




}
