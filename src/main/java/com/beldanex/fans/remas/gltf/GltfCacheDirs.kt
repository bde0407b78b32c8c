/*
 * Where glTF models are kept: one directory per model (by its file id) in the cache root, holding
 * the .gltf file and the files it depends on.
 */
package com.beldanex.fans.remas.gltf

import com.beldanex.fans.remas.internal.AppCacheDirs
import java.io.File

object GltfCacheDirs {
    /**
     * The model's directory, ending in a separator.
     */
    @JvmStatic
    fun cacheDir(parentFileId: String): String {
        return AppCacheDirs.getRootPath() + parentFileId + File.separator
    }
}
