/*
 * Unpacks a downloaded engine package into a directory.
 */
package com.beldanex.siref

import java.io.File

interface Unzipper {
    fun unzip(source: File, targetDir: File)
}
