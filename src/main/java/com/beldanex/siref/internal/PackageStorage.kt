/*
 * Installed engine packages live in <files>/siref/<pid>; usage gives the bytes a directory holds.
 */
package com.beldanex.siref.internal

import android.content.Context
import java.io.File

object PackageStorage {
    fun rootDir(context: Context): File = File(context.filesDir, "siref")

    fun usage(context: Context, dir: File): Long =
        if (dir.exists()) dir.walkTopDown().filter { it.isFile }.sumOf { it.length() } else 0L
}
