/*
 * Shared helpers for JSON error handling, stream reading, trace logging and event reporting. The
 * reporting helpers turn data into string maps and send them through MPLogger.event.
 */
package com.beldanex.fans.util

import com.alipay.mobile.common.logging.api.LoggerFactory
import com.mpaas.mas.adapter.api.MPLogger
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.io.PrintWriter
import java.io.StringWriter
import org.json.JSONException

/**
 * Only org.json and fastjson JSONException are caught and turned into null. Any other exception
 * reaches the caller.
 */
fun <T> invokeSafely(function: () -> T?) : T? {
    return try {
        function.invoke()
    } catch (e: JSONException) {
        e.printStackTrace()
        null
    } catch (e: com.alibaba.fastjson.JSONException) {
        e.printStackTrace()
        null
    }
}

fun InputStream.convertToString(): String {
    val stringBuilder = StringBuilder()
    // forEachLine drops line terminators, so the stream "a\nb" becomes "ab". It also closes the
    // reader, and through it this stream, and decodes with the platform default charset.
    BufferedReader(InputStreamReader(this)).forEachLine { stringBuilder.append(it) }
    return stringBuilder.toString()
}

fun logDebug(tag: String? = "", message: String? = "") {
    LoggerFactory.getTraceLogger().debug(tag, message)
}

fun logWarning(message: String?, tag: String? = "") {
    LoggerFactory.getTraceLogger().warn(tag, message)
}

fun logError(tag: String?, message: String?) {
    LoggerFactory.getTraceLogger().error(tag, message)
}

/**
 * Throws and catches an exception on purpose to capture the current call stack. The reported msg
 * is always "stack".
 */
fun reportStackTrace(tag: String) {
    try {
        throw RuntimeException("stack")
    } catch (e: Throwable) {
        e.let {
            val sw = StringWriter()
            val pw = PrintWriter(sw)
            it.printStackTrace(pw)
            pw.flush()
            val errorTrace: String = sw.toString()
            val map: MutableMap<String, String> = mutableMapOf<String, String>()
            map.put("errorTrace", errorTrace)
            map.put("msg", it.message ?: "")
            map.put("result", "-1")
            MPLogger.event(tag, "exception", map)
            pw.close()
        }
    }
}

fun Throwable.reportException(tag:String?, note:String?) {
    val sw = StringWriter()
    val pw = PrintWriter(sw)
    printStackTrace(pw)
    pw.flush()
    val errorTrace: String = sw.toString()
    val map: MutableMap<String, String> = mutableMapOf<String, String>()
    map.put("errorTrace", errorTrace)
    map.put("msg", message ?: "")
    map.put("result", "-1");
    note?.let {map.put("note", it)}
    // A null tag falls back to "exception", and "note" is added only when it is non-null.
    MPLogger.event(tag ?: "exception", "exception", map)
    pw.close()
}

/**
 * 调用MPLogger.event
 */
fun trackEventVarargs(eventName: String?, extras: Map<String, Any?>?, vararg params: String) {
    // eventType must be passed by name because it follows the vararg parameter.
    trackEvent(eventName, extras, *params, eventType = "fensili")
}

/**
 * 以该字符串为事件名调用trackEvent
 */
fun String.trackEvent(extras: Map<String, Any?>) {
    trackEvent(this, extras.mapValues { it.value.toString() })
}

fun trackEvent(
    eventName: String?,
    extras: Map<String, Any?>?,
    vararg params: String,
    eventType: String? = "fensili"
) {
    try {
        val map = HashMap<String, String>()
        if (extras != null) {
            for (key in extras.keys) {
                // Values become strings with toString, so a null value is stored as "null".
                map[key] = extras[key].toString()
            }
        }
        if (params.isNotEmpty()) {
            for (i in params.indices) {
                // Positional params are stored as key0, key1 and so on. For example, ("a", "b")
                // gives key0=a and key1=b. They are written after extras, so an extras key named
                // "key0" is replaced.
                map["key$i"] = params[i]
            }
        }
        MPLogger.event(eventName, eventType, map)
        logDebug(eventName, "$eventType $map")
    } catch (ignored: Exception) {
    }
}

fun logD(tag: String?, message: String?) {
    logDebug(tag, message)
}
