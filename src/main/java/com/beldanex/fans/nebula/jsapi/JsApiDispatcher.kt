/*
 * The gate of the page-facing video player actions: runs them as EventGate does.
 */
package com.beldanex.fans.nebula.jsapi

import com.alipay.mobile.h5container.api.H5BridgeContext
import com.alipay.mobile.h5container.api.H5Event

object JsApiDispatcher {

    fun requireDefaultScenes(event: H5Event?, context: H5BridgeContext?, block: () -> Boolean): Boolean =
        EventGate.runGuarded(event, context, {}, block)
}
