/*
 * Reports what the dynamic so loading does (switch, path injection, download list, loads and
 * downloads of each library) as MPLogger events under the dyso tag.
 */
package com.beldanex.base.dyso

import com.mpaas.mas.adapter.api.MPLogger

internal object DynamicSoReporter {
    private const val TAG = "dyso"

    /**
     * The name a library goes by in the config lists: "libfoo.so" and "foo" both give "foo".
     */
    fun toSoTag(soName: String): String = soName.removePrefix("lib").removeSuffix(".so")

    fun reportEnable(enable: Boolean) {
        event("enable", "enable" to enable.toString())
    }

    fun reportReflect(reflectResult: Boolean, tc: Long) {
        event("reflect", "result" to reflectResult.toString(), "tc" to tc.toString())
    }

    fun reportDownloader(soListEmpty: Boolean, tc: Long) {
        event("downloader", "soListEmpty" to soListEmpty.toString(), "tc" to tc.toString())
    }

    fun reportListSize(size: Int) {
        event("initList", "size" to size.toString())
    }

    fun reportLoadFailure(soName: String) {
        event("loadFailed", "so" to toSoTag(soName))
    }

    fun reportLoad(soName: String, fileExists: Boolean, loadResult: Boolean, reflectResult: Boolean) {
        event(
            "load",
            "so" to toSoTag(soName),
            "fileExists" to fileExists.toString(),
            "result" to loadResult.toString(),
            "reflect" to reflectResult.toString()
        )
    }

    fun recordDownload(fileName: String, mode: Int) {
        event("download", "so" to toSoTag(fileName), "mode" to mode.toString())
    }

    fun recordCompleted(fileName: String, mode: Int, success: Boolean) {
        event("downloaded", "so" to toSoTag(fileName), "mode" to mode.toString(), "result" to success.toString())
    }

    private fun event(name: String, vararg params: Pair<String, String>) {
        MPLogger.event(TAG, name, mutableMapOf(*params))
    }
}
