/*
 * Process-wide state of the app's pages. reloadBlocked: while set, a home H5 package installed in
 * the background does not reload the home page when the app goes to the background.
 */
package com.beldanex.fans.basic

object AppState {
    @JvmField
    @Volatile
    var reloadBlocked: Boolean = false
}
