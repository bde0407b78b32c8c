/*
 * Fetches a collectible's model file into the app's cache (named by its url's MD5) and gives the
 * file; an empty url gives null, a failed fetch throws.
 */
package com.beldanex.fans.util

import com.beldanex.fans.basic.util.AppContextHolder
import java.io.File
import java.net.URL
import java.security.MessageDigest

object ModelHelper {
    fun loadModel(url: String?): File? {
        if (url.isNullOrEmpty()) return null
        val name = MessageDigest.getInstance("MD5").digest(url.toByteArray()).joinToString("") { "%02x".format(it) }
        val file = File(File(AppContextHolder.getContext().cacheDir, "models").apply { mkdirs() }, name)
        if (!file.exists()) {
            val part = File(file.path + ".part")
            URL(url).openStream().use { input -> part.outputStream().use { input.copyTo(it) } }
            part.renameTo(file)
        }
        return file
    }
}
