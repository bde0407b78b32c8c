/*
 * PagTemplate holds a PAG animation template read from JSON with fastjson: the main file url,
 * optional audio, replaceable sources and business params. parseTemplate builds it from a string.
 * prepareResources then gathers every https url into fetch requests keyed by fileId, hands them to
 * ResourceImpl, and suspends until ResourceLoadCallback writes the loaded urls back.
 * generatePagFile then opens url and swaps images and texts at each source index. Every step
 * changes the same template instance in place.
 */
package com.beldanex.fans.biz.aigc.meta

import android.net.Uri

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.annotation.JSONField
import com.alipay.mobile.common.utils.MD5Util
import com.beldanex.fans.remas.ResourceImpl
import com.beldanex.fans.remas.util.FileUtils2
import com.beldanex.fans.util.invokeSafely

import com.beldanex.fans.remas.model.FetchRequest

import kotlinx.coroutines.suspendCancellableCoroutine

import org.libpag.PAGFile
import org.libpag.PAGImage
import org.libpag.PAGScaleMode

import kotlin.coroutines.resume

open class PagTemplate : IPagTemplate {

    @JSONField(name = "fileId")
    var fileId: String? = null

    @JSONField(name = "url")
    var url: String? = null

    @JSONField(name = "coverUrl")
    var coverUrl: String? = null

    @JSONField(name = "audio")
    var audio: AudioFile? = null

    @JSONField(name = "sourceList")
    var sourceList: List<SourceFile?>? = null

    @JSONField(name = "bizParams")
    var bizParams: BizParams? = null

    /**
     * True only when url is non-empty and FileUtils2 reports a file for it. The url is used as a
     * path here, so an https url written by the server still has to be replaced by
     * prepareResources.
     */
    fun fileExits(): Boolean {

        if (url.isNullOrEmpty()) return false

        return FileUtils2.exists(url)
    }

    /**
     * Checks only that url is set, not that it can be opened or has been downloaded.
     */
    fun valid(): Boolean {
        return !url.isNullOrEmpty()
    }

    /**
     * Every non-null source whose type and usage both match is overwritten, so duplicate slots all
     * change. Omitted arguments default to "" rather than keeping the old values. A null source
     * matches only entries whose type and usage are both null.
     */
    fun updateSourceFileBySource(source: SourceFile?, url: String? = "", fileId: String? = "", text: String? = "") {
        sourceList?.forEach {
            if (it != null && it.type == source?.type && it.usage == source?.usage) {
                it.url = url
                it.fileId = fileId
                it.text = text
            }
        }
    }

    fun toJson(): Map<String, Any?>? {
        return invokeSafely {
            JSON.parseObject(JSON.toJSONString(this))
        }
    }

    companion object {

        /**
         * These are the SourceFile.type values that generatePagFile switches on; no branch handles
         * video.
         */
        private const val SOURCE_TYPE_IMAGE = "image"                 //可编辑图片
        private const val SOURCE_TYPE_TEXT = "text"                   // 可编辑文字
        private const val SOURCE_TYPE_WATER_MARK_TEXT = "waterMarkText" //可编辑水印文字
        private const val SOURCE_TYPE_WATER_MARK_IMAGE = "waterMarkImage" //可编辑水印图片
        private const val SOURCE_TYPE_VIDEO = "video"                  //现不处理 可编辑视频

        /**
         * Returns null only for a null template or when the loader reports an error. Otherwise it
         * resumes with the same instance, with its https urls replaced.
         */
        suspend fun prepareResources(template: PagTemplate?): PagTemplate? {
            if (template == null) {
                return null
            }

            return suspendCancellableCoroutine { continuation ->
                val items = mutableListOf<FetchRequest>()
                val url = template.url
                // Thrown inside the suspend block, so the caller gets this exception instead of a
                // null result.
                if (url.isNullOrEmpty()) {
                    throw IllegalStateException("pag url can not null")
                }
                // 判断是否需要资源下载
                if (isHttpsUrl(url)) {
                    val item = FetchRequest()
                    // Download results are matched back by fileId, so each queued item needs one.
                    // A missing fileId becomes the MD5 of the url, which means two slots with the
                    // same url share a fileId.
                    if (template.fileId.isNullOrEmpty()) {
                        template.fileId = MD5Util.getMD5String(url)
                    }
                    item.fileId = template.fileId
                    item.url = url
                    items.add(item)
                }

                // 处理sourceList中的资源（可选）
                template.sourceList?.forEach { source ->
                    source?.url?.let { sourceUrl ->
                        if (sourceUrl.isNotEmpty() && isHttpsUrl(sourceUrl)) {
                            val item = FetchRequest()
                            if (source.fileId.isNullOrEmpty()) source.fileId = MD5Util.getMD5String(sourceUrl)
                            item.fileId = source.fileId
                            item.url = source.url
                            items.add(item)
                        }
                    }
                }

                // 处理audio中的资源（可选）
                template.audio?.url?.let { audioUrl ->
                    if (audioUrl.isNotEmpty() && isHttpsUrl(audioUrl)) {
                        val item = FetchRequest()
                        if (template.audio?.fileId.isNullOrEmpty()) template.audio?.fileId = MD5Util.getMD5String(audioUrl)
                        item.fileId = template.audio?.fileId
                        item.url = template.audio?.url
                        items.add(item)
                    }
                }

                // With no https url there is nothing to fetch, and the template resumes unchanged.
                if (items.isEmpty()) {
                    continuation.resume(template)
                } else {
                    // The callback owns the continuation and template and is the only thing that
                    // resumes this path.
                    ResourceImpl().batchFetch(items, ResourceLoadCallback(continuation, template))
                }
            }
        }

        fun isHttpsUrl(url: String): Boolean {
            val uri = Uri.parse(url)
            return uri.isHierarchical && uri.scheme == "https"
        }

        // JavaBean 生成
        fun parseTemplate(template: String?): PagTemplate? {
            // Null or empty input returns null without parsing.
            if (template.isNullOrEmpty()) return null
            return invokeSafely {
                JSON.parseObject(template, PagTemplate::class.java)
            }
        }

        // 构造生成 pagfile
        @JvmStatic
        fun generatePagFile(pagTemplate: PagTemplate, waterMark: Boolean = false): PAGFile? {
            // The url goes straight to PAGFile.Load, so templates with https urls need
            // prepareResources first.
            val url = pagTemplate.url ?: return null
            val pagFile = PAGFile.Load(url)
            if (pagFile == null) {
                //资源加载失败
                return null
            }
            // Sources with no index are skipped, because the index picks the editable layer inside
            // the PAG file.
            pagTemplate.sourceList?.forEach { source ->
                if (source != null && source.index != null) {
                    // 按类型替换资源
                    when (source.type) {
                        SOURCE_TYPE_IMAGE -> {
                            val paImage = PAGImage.FromPath(source.url)
                            // If FromPath returns null, null is still passed to replaceImage.
                            paImage?.setScaleMode(PAGScaleMode.Zoom)
                            pagFile.replaceImage(source.index!!, paImage)
                        }

                        SOURCE_TYPE_TEXT -> {
                            // 可替换文字
                            val textData = pagFile.getTextData(source.index!!)
                            textData?.text = source.text ?: ""
                            pagFile.replaceText(source.index!!, textData)
                        }

                        SOURCE_TYPE_WATER_MARK_IMAGE -> {
                            // Watermark slots change only when waterMark is true, and unlike
                            // regular images they get no Zoom scale mode.
                            if (waterMark) {
                                pagFile.replaceImage(source.index!!, PAGImage.FromPath(source.url))
                            }
                        }

                        SOURCE_TYPE_WATER_MARK_TEXT -> {
                            // 可替换水印文字
                            if (waterMark) {
                                val textData = pagFile.getTextData(source.index!!)
                                textData?.text = source.text ?: ""
                                pagFile.replaceText(source.index!!, textData)
                            }
                        }
                    }
                }
            }
            return pagFile
        }

        // 按usage更新模板中的资源
        fun applySourceFile(file: SourceFile?, template: PagTemplate?) {
            // A null argument makes this a no-op.
            if (template == null || file == null) {
                return
            }
            // Matches on usage alone, unlike updateSourceFileBySource, and also overwrites type. A
            // slot can therefore switch, for example from image to text.
            template.sourceList?.forEach {
                if (it != null && it.usage == file.usage) {
                    it.type = file.type
                    it.url = file.url
                    it.fileId = file.fileId
                    it.text = file.text
                }
            }
        }

    }


}
