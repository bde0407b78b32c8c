/*
 * Debug trace of the Nighthawk engine (level 0 debug, 1 info, otherwise warning).
 */
package logging

import android.util.Log

object DebugLogger {
    fun log(level: Int, tag: String, message: String) {
        when (level) {
            0 -> Log.d(tag, message)
            1 -> Log.i(tag, message)
            else -> Log.w(tag, message)
        }
    }
}
