/*
 * Kinds of assetUtils resources, by the value the page writes in a resource's type.
 */
package com.beldanex.fans.nebula.jsapi

enum class UgcResourceType(val value: String) {
    IMAGE("image"),
    VIDEO("video")
}
