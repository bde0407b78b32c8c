/*
 * Handles a bottom sheet's callbacks for FansEngineFragment. State changes send tracking
 * exposures, and the closed state restores the top container's height. Sliding shifts the
 * container and pins its height, and full expansion asks the engine script for place status.
 * Closing shuts the gallery store and resets decorations. This listener keeps no state of its own;
 * everything it reads and changes lives in the fragment.
 */
package com.beldanex.fans.biz.tab3

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.alibaba.fastjson.JSONObject
import com.beldanex.kui.Sheet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.beldanex.fans.foundation.logger.SpmTracker

class SheetListener (private val fragment: FansEngineFragment) : Sheet.SheetListener {

    override fun onStateChanged(newState: Int) {
        // Runs on every state change, so the closing flag is true only for state 0 and is cleared
        // by any other state.
        fragment.mainCoverView.setSheetClosing(newState == 0)
        when (newState) {
            1 -> {
                SpmTracker.exposure(fragment.peekSheet,"a2811.b52311.c125381")

                // Cover view mode 3 selects a separate set of exposures; every other mode reports
                // the single exposure in the else branch.
                if (fragment.mainCoverView.mode== 3){
                    SpmTracker.exposure(fragment,"a2811.b57393.c307801")
                    SpmTracker.exposure(fragment,"a2811.b57393.c307801.d318183")
                    SpmTracker.exposure(fragment,"a2811.b57393.c307801.d318182")
                    SpmTracker.exposure(fragment,"a2811.b57393.c307808")
                    SpmTracker.exposure(fragment,"a2811.b57393.c307808.d318192")
                    SpmTracker.exposure(fragment,"a2811.b57393")
                    SpmTracker.exposure(fragment,"a2811.b57393.c307802")
                    SpmTracker.exposure(fragment,"a2811.b57393.c307803")
                    SpmTracker.exposure(fragment,"a2811.b57393.c307804")
                    SpmTracker.exposure(fragment,"a2811.b57393.c307805")
                    SpmTracker.exposure(fragment,"a2811.b57393.c307806")
                    SpmTracker.exposure(fragment,"a2811.b57393.c307807")
                }else{
                    SpmTracker.exposure(fragment,"a2811.b52311.c125381.d318434")
                }
            }
            0 -> {
                // 顶部容器恢复为铺满父布局
                fragment.lifecycleScope.launch(Dispatchers.Main.immediate) {
                    val lp = fragment.topContainer?.layoutParams as? ConstraintLayout.LayoutParams
                    // Only a fixed positive height, as pinned by onSlide, is undone. For example,
                    // a height of 1200 becomes MATCH_PARENT, while MATCH_PARENT (-1) or 0 fails
                    // the check and is left alone.
                    if (lp != null && lp.height > 0) {
                        lp.height = ConstraintLayout.LayoutParams.MATCH_PARENT
                        // Assigning layoutParams again requests a new layout; changing lp in place
                        // would not.
                        fragment.topContainer?.layoutParams = lp
                    }
                }

                if (fragment.mainCoverView.mode== 3){
                    SpmTracker.exposure(fragment,"a2811.b52311.c307894")
                    SpmTracker.exposure(fragment,"a2811.b52311.c307894.d318435")
                    SpmTracker.exposure(fragment,"a2811.b52311.c307894.d318436")
                    SpmTracker.exposure(fragment,"a2811.b52311.c307894.d318441")
                }
            }
            else -> {
                SpmTracker.exposure(fragment,"a2811.b57393.c344987")
                SpmTracker.exposure(fragment,"a2811.b57393.c344987.d402487")
                SpmTracker.exposure(fragment,"a2811.b57393.c344987.d402488")
                SpmTracker.exposure(fragment,"a2811.b57393.c344987.d402489")
                SpmTracker.exposure(fragment,"a2811.b57393.c344987.d402490")
                SpmTracker.exposure(fragment,"a2811.b57393.c344987.d402491")
                SpmTracker.exposure(fragment,"a2811.b57393.c344987.d402492")
                SpmTracker.exposure(fragment,"a2811.b57393.c344987.d402493")
                SpmTracker.exposure(fragment,"a2811.b57393.c344987.d402494")
            }
        }
    }

    /**
     * The request carries an empty JSON object as its payload.
     */
    override fun onExpandedToFull() {
        fragment.invokeEngineScript(
            "NativeMessageManager",
            "GetPlaceStatus",
            JSONObject().toString()
        )
    }

    override fun onSlide(dist: Int) {
        fragment.topContainer?.apply {
            val lp = layoutParams as ConstraintLayout.LayoutParams
            // Integer division halves the slide distance, so a dist of 301 gives a bottom margin
            // of 150.
            lp.bottomMargin = dist / 2
            // Freezes the measured height as a fixed value so that margin changes move the
            // container rather than resize it. This is skipped while it is unmeasured (0) or
            // already equal, and state 0 later restores MATCH_PARENT.
            if (height > 0 && lp.height != height) {//做一次high缓存
                lp.height = height
            }
            layoutParams = lp
        }
    }

    override fun onClose() {
        fragment.galleryStore.close()
        if (fragment.mainCoverView.mode == 2) {
            fragment.mainCoverView.mode = 0
        }
        fragment.metaGalleryDecorator.reset()
        // Mode is read after the reset above, so a sheet closed from mode 2 now has mode 0 and
        // takes the else branch.
        if (fragment.mainCoverView.mode== 3){
            SpmTracker.exposure(fragment,"a2811.b57393.c307808.d318193")
            SpmTracker.click(fragment,"a2811.b57393.c307808.d318192")
        }else{
            SpmTracker.click(fragment,"a2811.b52311.c125381.d318434")
        }
    }
}
