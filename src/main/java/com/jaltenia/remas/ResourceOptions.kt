/*
 * Settings of the v2 resource cache: where files go (cacheDir; extraDir holds files counted
 * against the limit but never evicted), the disk limit and memory layer size in MB, and which
 * scenes may expire when unused or are never evicted.
 */
package com.jaltenia.remas

import android.content.Context

class ResourceOptions(
    val cacheDir: String,
    val extraDir: String = "$cacheDir-extra",
    val maxSizeMb: Long = 500,
    val memoryCacheSize: Long = 50,
    val neverExpire: Boolean = false,
    val expiredScenes: List<String> = emptyList(),
    val ignoredScenes: List<String> = emptyList(),
) {
    companion object {
        /** Files live under the app's files folder, or under its cache folder when the save is degraded. */
        fun default(context: Context) = ResourceOptions(
            (if (SaveFilesDegradeFlag()) context.cacheDir else context.filesDir).path + "/remas_v2"
        )
    }
}
