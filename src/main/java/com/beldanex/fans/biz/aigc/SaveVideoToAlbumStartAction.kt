/*
 * A singleton () -> Unit that can be passed wherever a callback is required.
 */
package com.beldanex.fans.biz.aigc

// No-op action.
object SaveVideoToAlbumStartAction : () -> Unit {
    override fun invoke() {
    }

}
