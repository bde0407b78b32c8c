/*
 * Compresses a batch of image paths on a background coroutine and returns the resulting file paths
 * on the main thread through a callback. The coroutine runs in the activity's lifecycle scope when
 * it is a LifecycleOwner, so destroying the activity cancels the work and the callback never
 * fires; otherwise it runs in GlobalScope. Any exception swaps the output for the original paths,
 * so the callback always gets a list.
 */
package com.beldanex.fans.foundation.album

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.foundation.album.luban.Luban
import com.beldanex.fans.remas.internal.AppCacheDirs
import com.beldanex.fans.remas.util.FileUtils2
import com.mpaas.mas.adapter.api.MPLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

object CompressManager {

    @Suppress("MemberVisibilityCanBePrivate")
    val cacheDir = AppCacheDirs.cacheDir()

    fun compress(activity: Activity, selectedPaths: ArrayList<String>, callback: CompressCallback?) {
        val compressList = arrayListOf<String>()
        var currentTime: Long = 0
        getLifecycleScope(activity).launch(Dispatchers.IO) {
            try {
                currentTime = System.currentTimeMillis()
                FileUtils2.ensureDir(cacheDir)
                val files = Luban.with(AppContextHolder.appContext())
                        .load(selectedPaths)
                        .k(100)
                        .p(cacheDir)
                        .filter {
                            // The filter predicate is false for empty paths and for paths ending
                            // in ".gif" in any letter case.
                            !TextUtils.isEmpty(it) && !it.lowercase(Locale.ROOT).endsWith(".gif")
                        }
                        .get()
                files.forEach {
                    compressList.add(it.absolutePath)
                }
                val time = System.currentTimeMillis() - currentTime
                // Only reached when compression succeeds; tc is the elapsed milliseconds as a
                // string.
                MPLogger.event("CompressManager.compress.success", mapOf("tc" to time.toString()))
            } catch (e: Exception) {
                MPLogger.event("CompressManager.compress.error", mapOf("msg" to e.message))
                // Fall back to the original, uncompressed paths
                compressList.clear()
                compressList.addAll(selectedPaths)
            }
            // Both the success and fallback paths end here, so the callback runs on the main
            // thread exactly once per completed coroutine.
            withContext(Dispatchers.Main) {
                callback?.onResult(compressList)
            }
        }
    }

    private fun getLifecycleScope(context: Context): CoroutineScope {
        val activity = context as? LifecycleOwner
        return activity?.lifecycleScope ?: GlobalScope
    }
}
