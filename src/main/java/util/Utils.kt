/*
 * Clock and log of the resource cache core; level 0 is an error, 1 a warning, others debug.
 */
package util

import android.util.Log

object Utils {
    @JvmStatic
    fun currentTimeMillis() = System.currentTimeMillis()

    @JvmStatic
    fun log(level: Int, tag: String, message: String) {
        when (level) {
            0 -> Log.e(tag, message)
            1 -> Log.w(tag, message)
            else -> Log.d(tag, message)
        }
    }
}
