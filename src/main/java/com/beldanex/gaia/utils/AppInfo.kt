/*
 * The app's version code and build number, read from its package info (0 when unknown).
 */
package com.beldanex.gaia.utils

import android.os.Build
import com.beldanex.fans.basic.util.AppContextHolder

object AppInfo {
    private fun packageInfo() = runCatching {
        val context = AppContextHolder.getContext()
        context.packageManager.getPackageInfo(context.packageName, 0)
    }.getOrNull()

    @JvmStatic
    fun getVersionCode(): Long {
        val info = packageInfo() ?: return 0
        return if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else info.versionCode.toLong()
    }

    @JvmStatic
    fun getBuildNumber(): Long = getVersionCode()
}
