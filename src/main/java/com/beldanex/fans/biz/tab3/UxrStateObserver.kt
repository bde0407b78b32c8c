/*
 * Turns controller state changes into pairs of tracking exposures. On Completed it also tells the
 * fragment the scene is ready, and all other states are ignored.
 */
package com.beldanex.fans.biz.tab3

import com.beldanex.fans.engine.UxrControllerState
import com.beldanex.fans.foundation.logger.SpmTracker

class UxrStateObserver(private val fragment: FansEngineFragment) : (UxrControllerState) -> Unit {

    override fun invoke(state: UxrControllerState) {
        when (state) {
            UxrControllerState.Load -> {
                SpmTracker.exposure(fragment, "a2811.b52311.c125311.d259891")
                SpmTracker.exposure(fragment, "a2811.b57417.c307887.d318431")
            }
            // Completed sends the same two exposures as Load, then signals scene readiness only
            // after tracking.
            UxrControllerState.Completed -> {
                SpmTracker.exposure(fragment, "a2811.b52311.c125311.d259891")
                SpmTracker.exposure(fragment, "a2811.b57417.c307887.d318431")
                fragment.onSceneReady()
            }
            // Download and load failures each report their own pair of exposures and take no
            // further action.
            UxrControllerState.DownloadError -> {
                SpmTracker.exposure(fragment, "a2811.b52311.c125311.d259892")
                SpmTracker.exposure(fragment, "a2811.b57417.c307887.d318430")
            }
            UxrControllerState.LoadError -> {
                SpmTracker.exposure(fragment, "a2811.b52311.c125311.d259919")
                SpmTracker.exposure(fragment, "a2811.b57417.c307887.d318427")
            }
            else -> {

            }
        }
    }

}
