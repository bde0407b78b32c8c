package detector

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.view.Window
import java.io.File
import java.util.WeakHashMap

/**
 * Device and input risk checks for the anti-fraud reports.
 * - Emulator: build fields carrying emulator markers (and any extra markers the config lists,
 *   comma separated); getEmulatorInfo describes the fields checked.
 * - Root: an su binary in the usual places, or a build signed with test keys.
 * - Script clicks: a finished tap on the activity's window that no input device produced
 *   (reason 1) or that has neither pressure nor touch size (reason 2), as injected taps do.
 */
object RiskDetector {
    const val REASON_NO_DEVICE = 1
    const val REASON_NO_PRESSURE = 2

    private val emulatorMarkers = listOf("generic", "unknown", "emulator", "sdk_gphone", "goldfish",
        "ranchu", "vbox", "genymotion", "nox", "ttvm", "simulator")
    private val suPaths = listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
        "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su")

    private val windowCallbacks = WeakHashMap<Activity, Window.Callback>()
    @Volatile
    private var lastScriptClick: String = ""

    private fun buildFields() = listOf(Build.FINGERPRINT, Build.MODEL, Build.MANUFACTURER, Build.BRAND,
        Build.DEVICE, Build.PRODUCT, Build.HARDWARE)

    fun isEmulator(context: Context?, config: String?): Boolean {
        val markers = emulatorMarkers + (config ?: "").split(",").map { it.trim().lowercase() }.filter { it.isNotEmpty() }
        return buildFields().any { field ->
            val value = (field ?: "").lowercase()
            markers.any { value.contains(it) }
        }
    }

    fun getEmulatorInfo(): String = "fingerprint=${Build.FINGERPRINT};model=${Build.MODEL};" +
            "manufacturer=${Build.MANUFACTURER};brand=${Build.BRAND};device=${Build.DEVICE};" +
            "product=${Build.PRODUCT};hardware=${Build.HARDWARE}"

    fun isRooted(): Boolean = Build.TAGS?.contains("test-keys") == true || suPaths.any { File(it).exists() }

    fun registerScriptClick(activity: Activity, listener: (View, Int) -> Unit) {
        val window = activity.window ?: return
        if (windowCallbacks.containsKey(activity)) return
        val original = window.callback
        windowCallbacks[activity] = original
        window.callback = object : Window.Callback by original {
            override fun dispatchTouchEvent(event: MotionEvent): Boolean {
                if (event.actionMasked == MotionEvent.ACTION_UP) {
                    scriptReason(event)?.let {
                        lastScriptClick = "deviceId=${event.deviceId};source=${event.source};" +
                                "pressure=${event.pressure};size=${event.size};x=${event.rawX};y=${event.rawY}"
                        listener(window.decorView, it)
                    }
                }
                return original.dispatchTouchEvent(event)
            }
        }
    }

    fun unregisterScriptClick(activity: Activity) {
        val original = windowCallbacks.remove(activity) ?: return
        activity.window?.callback = original
    }

    fun getScriptClickInfo(context: Context?): String {
        val metrics = context?.resources?.displayMetrics
        return "$lastScriptClick;screen=${metrics?.widthPixels}x${metrics?.heightPixels}"
    }

    private fun scriptReason(event: MotionEvent): Int? = when {
        event.deviceId <= 0 || InputDevice.getDevice(event.deviceId) == null -> REASON_NO_DEVICE
        event.pressure == 0f && event.size == 0f -> REASON_NO_PRESSURE
        else -> null
    }
}
