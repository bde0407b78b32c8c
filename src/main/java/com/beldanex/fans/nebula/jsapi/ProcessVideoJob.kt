/*
 * Finds the resource at index, takes its first PROCESS_VIDEO action and suspends on
 * processSingleVideo. A resource whose actions list is null is skipped.
 */
package com.beldanex.fans.nebula.jsapi

/**
 * 处理视频
 */
internal suspend fun UgcCastImpl.processVideoJob(resources: List<UgcResource>, index: Int) {
    val resource = resources[index]
    val processVideoAction = resource.actions?.firstOrNull {
        it.action == UgcActionType.PROCESS_VIDEO.value
    }
    processVideoAction?.let {
        processSingleVideo(resource, it)
    }
}
