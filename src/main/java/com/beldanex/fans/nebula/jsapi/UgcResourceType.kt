/*
 * The kinds of assetUtils resource, by the name the page sends in UgcResource.type.
 */
package com.beldanex.fans.nebula.jsapi

enum class UgcResourceType(val value: String) {
    IMAGE("image"),
    VIDEO("video")
}
