/*
 * Builds an engine package from the app's bundled assets: download treats url as an asset path,
 * reports timed progress, copies that asset subtree into the engine cache directory, then copies
 * the cached result to path.
 */
package com.beldanex.siref.mock

import android.content.Context
import com.beldanex.siref.EngineDelegate
import com.beldanex.siref.internal.AssetExtractor
import com.beldanex.siref.internal.AssetFileCopier
import com.beldanex.siref.internal.EnginePaths
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

class CopyAssets(val context: Context) : EngineDelegate {

    override fun download(url: String, path: File, progressCallback: (Int) -> Unit) {
        if (path.exists()) {
            path.delete()
        }
        // runBlocking blocks the calling thread for the whole call, including about one second of
        // progress delays.
        runBlocking {
            if (!EnginePaths.cacheDir(context).exists()) {
                EnginePaths.cacheDir(context).mkdirs()
            }
            // Emits 101 progress values, 0 through 100, 10 ms apart.
            for (i in 0..100) {
                delay(10)
                progressCallback(i)
            }
            val files = mutableListOf<File>()
            copyAssetsRecursively(url, files)
            if (path.exists().not()) {
                path.parentFile?.mkdirs()
            }
            val copier = AssetFileCopier()
            copier.copy("${EnginePaths.cacheDir(context)}/$url", path.absolutePath)
        }
    }

    private fun copyAssetsRecursively(assetPath: String, outputFiles: MutableList<File>) {
        val files = context.assets.list(assetPath)
        // A null or empty listing marks a leaf, which is extracted to the same relative path under
        // the cache directory: asset a/b/c.bin lands at cacheDir/a/b/c.bin.
        if (files.isNullOrEmpty()) {
            val file = File("${EnginePaths.cacheDir(context).absolutePath}/$assetPath")
            val extractor = AssetExtractor(context, assetPath)
            extractor.extract(file)
            outputFiles.add(file)
        } else {
            for (name in files) {
                copyAssetsRecursively("$assetPath/$name", outputFiles)
            }
        }
    }

}
