/*
 * Gets a collectible's picture into the image cache before the engine shows it; the callback runs
 * once that is done (or the picture could not be had).
 */
package com.beldanex.fans.biz.tab3

import com.beldanex.fans.basic.util.AppContextHolder
import com.bumptech.glide.Glide

class CollectibleRenderer(private val imageUrl: String?) {
    fun prepare(done: () -> Unit) {
        if (!imageUrl.isNullOrEmpty()) {
            runCatching { Glide.with(AppContextHolder.getContext()).downloadOnly().load(imageUrl).submit().get() }
        }
        done()
    }
}
