/*
 * Copies a file or a whole directory to another path, replacing what is there.
 */
package com.beldanex.siref.internal

import java.io.File

class AssetFileCopier {
    fun copy(source: String, target: String) {
        val from = File(source)
        val to = File(target)
        if (to.exists()) to.deleteRecursively()
        from.copyRecursively(to, overwrite = true)
    }
}
