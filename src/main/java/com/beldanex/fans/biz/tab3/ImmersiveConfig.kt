/*
 * Whether the space lets its content run under the status bar and the navigation bar; the space
 * sets both off when its view comes up.
 */
package com.beldanex.fans.biz.tab3

object ImmersiveConfig {
    var statusBarImmersive = true
        private set
    var navigationBarImmersive = true
        private set

    fun setStatusBarImmersive(immersive: Boolean) {
        statusBarImmersive = immersive
    }

    fun setNavigationBarImmersive(immersive: Boolean) {
        navigationBarImmersive = immersive
    }
}
