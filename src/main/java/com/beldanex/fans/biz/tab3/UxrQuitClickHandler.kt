/*
 * Handles controller UI events. A quit click records the scene's elapsed time and a click event,
 * and other events do nothing.
 */
package com.beldanex.fans.biz.tab3

import com.beldanex.fans.engine.UxrControllerUI
import com.beldanex.fans.foundation.logger.SpmTracker

class UxrQuitClickHandler(private val fragment: FansEngineFragment) : (UxrControllerUI) -> Boolean {
    override fun invoke(event: UxrControllerUI): Boolean {
        when (event) {
            UxrControllerUI.ClickQuit -> {
                // A start time of 0 or less means no scene start was recorded, so no duration is
                // logged. For example, a start of 1000 and a current time of 6000 records 5000 ms.
                if (fragment.sceneStartTime > 0) {
                    SceneTimer.instance.record(
                        System.currentTimeMillis() - fragment.sceneStartTime
                    )
                }
                SpmTracker.click(fragment, "a2811.b52311.c125311.d259890")
            }
            else -> {

            }
        }
        // Returns false for every event, quit included.
        return false
    }
}
