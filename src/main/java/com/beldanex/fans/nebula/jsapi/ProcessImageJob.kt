/*
 * Processes the image at index using its process-image action; a null actions list skips the
 * resource.
 */
package com.beldanex.fans.nebula.jsapi

internal suspend fun UgcCastImpl.processImageJob(resources: List<UgcResource>, index: Int) {
    val resource = resources[index]
    val action = resource.actions?.firstOrNull { it.action == UgcActionType.PROCESS_IMAGE.value }
    action?.let { processSingleImage(resource, it) }
}
