/*
 * Forwards the throwable to the loader callback's onError, doing nothing when no callback is set.
 */
package com.beldanex.fans.biz.uxr

internal suspend fun UxrPackageLoader.errorHandlerStep(throwable: Throwable) {
    loaderCallback?.onError(throwable)
}
