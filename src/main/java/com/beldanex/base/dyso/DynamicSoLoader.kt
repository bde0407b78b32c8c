/*
 * Loads a native library from the so directory after first loading each library that its ELF file
 * lists as needed, each one by the same routine. init must run first: it sets path, creates the
 * directory and passes it with the class loader to ReflectPathInjector, recording a failure in
 * reflectResult. The actual loading is done by DynamicSo.systemLoadLibrary. A missing file is
 * still loaded through the system, and its name is then handed to the download callback.
 */
package com.beldanex.base.dyso

import android.content.Context
import androidx.annotation.Keep
import com.beldanex.fans.util.logDebug
import com.mpaas.mas.adapter.api.MPLogger
import elf.ElfParser
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import loader.ReflectPathInjector

@Keep
object DynamicSoLoader {
    const val TAG = "dyso"

    internal var path: String = ""
    /**
     * Stays true unless injection throws; it is reported alongside load results and timings.
     */
    internal var reflectResult = true

    /**
     * 修改 soPath
     */
    fun init(context: Context) {
        path = DynamicSo.getPath(context)
        val file = File(path)
        if (!file.exists()) file.mkdirs()

        runCatching {
            ReflectPathInjector.inject(context.classLoader, file)
        }.onFailure {
            val sw = StringWriter()
            val pw = PrintWriter(sw)
            it.printStackTrace(pw)
            pw.flush()
            MPLogger.event(
                TAG, "exception",
                mutableMapOf<String, String>(
                    "errorTrace" to sw.toString(),
                    "msg" to (it.message ?: ""),
                    "result" to "-1",
                    "note" to "reflectPathList failed"
                )
            )
            pw.close()
            reflectResult = false
        }
    }

    internal fun loadSoDynamically(soFile: File, path: String, downloadRemoteSo: ((String) -> Unit)?) {
        // Strips the lib prefix and the .so suffix, so libfoo.so gives foo; a name shorter than
        // six characters makes substring throw, and the whole file name is used instead.
        val soName = runCatching {
            soFile.name.substring(3, soFile.name.length - 3)
        }.getOrElse { soFile.name }

        if (soFile.exists()) {
            val needList = ArrayList<String>()
            var elfParser: ElfParser? = null
            // A parse failure is logged and leaves needList empty, so the library itself is still
            // loaded, just without its dependencies first.
            try {
                elfParser = ElfParser(soFile)
                val parserList = elfParser.parseNeededDependencies()
                needList.addAll(parserList)
            } catch (t: Throwable) {
                val sw = StringWriter()
                val pw = PrintWriter(sw)
                t.printStackTrace(pw)
                pw.flush()
                MPLogger.event(
                    TAG, "exception",
                    mutableMapOf<String, String>(
                        "errorTrace" to sw.toString(),
                        "msg" to (t.message ?: ""),
                        "result" to "-1",
                        "note" to "ElfParser error"
                    )
                )
                pw.close()
                logDebug(TAG, "ElfParser error: ${t.message}, file: ${soFile.absolutePath}")
            } finally {
                elfParser?.close()
            }

            // Each dependency goes through this same method, so a missing one is also passed to
            // downloadRemoteSo, and an exception from one does not stop the rest.
            needList.forEach {
                try {
                    loadSoDynamically(File(path + it), path, downloadRemoteSo)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            logDebug(TAG, "loadDynamicSo: $soName")
            DynamicSo.systemLoadLibrary(soName)
        } else {
            // The system loader is tried first, and the download is requested afterwards even if
            // that load failed.
            DynamicSo.systemLoadLibrary(soName)
            downloadRemoteSo?.invoke(soFile.name)
        }
    }
}
