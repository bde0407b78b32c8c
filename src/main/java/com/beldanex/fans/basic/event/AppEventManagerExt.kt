package com.beldanex.fans.basic.event

/**
 * Registers one listener for several kinds at once.
 */
fun AppEventManager.subscribeAll(vararg kinds: AppEvent.Kind, listener: AppEventListener) {
    addListener(arrayOf(*kinds), listener)
}
