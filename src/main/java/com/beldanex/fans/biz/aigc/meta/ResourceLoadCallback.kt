/*
 * Connects ResourceImpl's SynthesisListener callback to the coroutine suspended in
 * prepareResources. On success it writes each loaded url back by fileId and resumes with the
 * template; on error it resumes with null.
 */
package com.beldanex.fans.biz.aigc.meta

import com.beldanex.fans.biz.argallery.ArGalleryError
import com.beldanex.fans.remas.model.Resource

import listener.SynthesisListener

import kotlinx.coroutines.CancellableContinuation

import kotlin.coroutines.resume

class ResourceLoadCallback(
    private val continuation: CancellableContinuation<PagTemplate?>,
    private val template: PagTemplate
) : SynthesisListener {
    override fun onComplete(error: ArGalleryError?, resources: List<Resource>) {
        if (error == null) {
            // 用下载结果回填模板及资源的url
            resources.forEach {
                // The main file's fileId is checked first. A source sharing that fileId therefore
                // keeps its old url.
                if (it.fileId == template.fileId) {
                    template.url = it.url
                } else {
                    template.sourceList?.forEach { item ->
                        if (it.fileId == item?.fileId) {
                            item?.url = it.url
                        }
                    }
                    // 判断audioFile
                    if (it.fileId == template.audio?.fileId) {
                        template.audio?.url = it.url
                    }
                }
            }
            // The continuation must be resumed exactly once, on either branch.
            continuation.resume(template)
        } else {
            continuation.resume(null)
        }
    }
}
