package com.beldanex.fans.nebula.jsapi

/**
 * Progress listener that ignores every progress value it is given.
 */
object VideoAddToImageProgress : (Float) -> Unit {
    override fun invoke(progress: Float) {
        // Do nothing
    }
}
