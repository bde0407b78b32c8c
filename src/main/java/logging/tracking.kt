/*
 * Context fields of an immediate log record: the client time, the app, the network type, the
 * screen size, and the extend params as one "key=value^key=value" string.
 */
package logging

import android.content.Context
import android.net.ConnectivityManager
import com.beldanex.fans.basic.util.AppContextHolder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object tracking {
    /**
     * A SimpleDateFormat is not thread-safe, so each call builds its own.
     */
    @JvmStatic
    fun clientLogTime(): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.US).format(Date())

    @JvmStatic
    fun appInfo(): String {
        val context = AppContextHolder.getContext() ?: return ""
        return "${context.packageName}|${AppContextHolder.version()}"
    }

    @JvmStatic
    fun networkType(): String {
        val context = AppContextHolder.getContext() ?: return "unknown"
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // A throw here, such as a SecurityException without the network-state permission, counts
        // as no network.
        val info = runCatching { manager?.activeNetworkInfo }.getOrNull()
        // A network that is not connected gives "none"; a connected one gives its type name
        // lowercased, e.g. "WIFI" becomes "wifi".
        return if (info == null || !info.isConnected) "none" else (info.typeName as String?)?.lowercase(Locale.US) ?: "unknown"
    }

    @JvmStatic
    fun screenResolution(): String {
        // No context gives an empty string, as in appInfo.
        val metrics = AppContextHolder.getContext()?.resources?.displayMetrics ?: return ""
        return "${metrics.widthPixels}x${metrics.heightPixels}"
    }

    /**
     * Entries {a=1, b=2} give "a=1^b=2"; an empty set gives an empty string.
     */
    @JvmStatic
    fun extendParams(entries: Set<Map.Entry<String, String>>): String =
        entries.joinToString("^") { "${it.key}=${it.value}" }
}
