/*
 * App facts the engine library sends to Lua: the host app's version name.
 */
package com.beldanex.siref

import android.content.Context

object AppInfo {
    fun versionName(context: Context): String =
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull() ?: ""
}
