/*
 * A singleton () -> Unit for places that need a callback; invoking it changes nothing.
 */
package com.beldanex.fans.biz.aigc

// No-op action.
object SaveVideoToAlbumEndAction : () -> Unit {
    override fun invoke() {
    }

}
