/*
 * Connects ResourceImpl's batch-fetch callback to the coroutine suspended in
 * prepareResources. On success it writes each loaded url back by fileId and resumes with the
 * template; on error it resumes with null.
 */
package com.beldanex.fans.biz.aigc.meta

import com.beldanex.fans.biz.argallery.ArError
import com.beldanex.fans.remas.listener.BatchFetchResourceCallback
import com.beldanex.fans.remas.model.Resource

import kotlinx.coroutines.CancellableContinuation

import kotlin.coroutines.resume

class ResourceLoadCallback(
    private val continuation: CancellableContinuation<PagTemplate?>,
    private val template: PagTemplate
) : BatchFetchResourceCallback {
    override fun onCompleted(error: ArError?, resources: List<Resource>?) {
        if (error == null) {
            // 用下载结果回填模板及资源的url
            resources?.forEach {
                // The main file's fileId is checked first. A source sharing that fileId therefore
                // keeps its old url.
                if (it.fileId == template.fileId) {
                    template.url = it.localPath
                } else {
                    template.sourceList?.forEach { item ->
                        if (it.fileId == item?.fileId) {
                            item?.url = it.localPath
                        }
                    }
                    // 判断audioFile
                    if (it.fileId == template.audio?.fileId) {
                        template.audio?.url = it.localPath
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
