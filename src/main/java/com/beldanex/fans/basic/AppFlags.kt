/*
 * Process-wide switches. skipAuthCancel: while set, the app coming back to the foreground does not
 * cancel a running third-party authorization (for flows that leave the app on purpose).
 */
package com.beldanex.fans.basic

object AppFlags {
    @JvmField
    @Volatile
    var skipAuthCancel: Boolean = false
}
