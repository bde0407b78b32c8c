/*
 * Where engine packages are staged before install: <cache>/siref.
 */
package com.beldanex.siref.internal

import android.content.Context
import java.io.File

object EnginePaths {
    fun cacheDir(context: Context): File = File(context.cacheDir, "siref")
}
