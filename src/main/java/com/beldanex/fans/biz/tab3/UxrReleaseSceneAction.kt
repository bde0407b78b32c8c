/*
 * Callback that asks the fragment to release its scene when invoked.
 */
package com.beldanex.fans.biz.tab3

class UxrReleaseSceneAction(private val fragment: FansEngineFragment) : () -> Unit {
    override fun invoke() {
        fragment.releaseScene()
    }
}
