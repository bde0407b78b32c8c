/*
 * Sets how a window lays out around the display cutout (API 28 and later; older systems keep
 * their default).
 */
package compat

import android.os.Build
import android.view.WindowManager

object CutoutHelper {
    @JvmStatic
    fun setMode(lp: WindowManager.LayoutParams, mode: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = mode
        }
    }
}
