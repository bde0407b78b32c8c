/*
 * Copies one file of the app's assets to a file on disk.
 */
package com.beldanex.siref.internal

import android.content.Context
import java.io.File

class AssetExtractor(private val context: Context, private val assetPath: String) {
    fun extract(target: File) {
        target.parentFile?.mkdirs()
        context.assets.open(assetPath).use { input ->
            target.outputStream().use { input.copyTo(it) }
        }
    }
}
