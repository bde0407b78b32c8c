/*
 * Uploads the resource at index by dispatching on its type to the image or video upload; any other
 * type does nothing.
 */
package com.beldanex.fans.nebula.jsapi

internal suspend fun UgcCastImpl.fileUploadJob(resources: List<UgcResource>, index: Int) {
    val resource = resources[index]
    when (resource.type) {
        UgcResourceType.IMAGE.value -> {
            uploadImage(resource)
        }
        UgcResourceType.VIDEO.value -> {
            uploadVideo(resource)
        }
        else -> {
        }
    }
}
