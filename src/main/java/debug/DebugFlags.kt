/*
 * Debug switches of the app, kept in the "debug_flags" preferences and off unless set there.
 * flag: load images with Glide instead of the mPaaS image loader.
 */
package debug

import com.beldanex.fans.basic.util.AppContextHolder

object DebugFlags {

    class Flag(private val key: String) {
        fun isEnabled(): Boolean {
            val context = AppContextHolder.getContextOrNull() ?: return false
            return context.getSharedPreferences("debug_flags", 0).getBoolean(key, false)
        }
    }

    @JvmField
    val flag = Flag("use_glide")

    @JvmStatic
    fun useGlide(): Boolean = flag.isEnabled()
}
