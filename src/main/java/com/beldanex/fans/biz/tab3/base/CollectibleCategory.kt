/*
 * What kind of work a collectible is, as the back end's skuType names it; it picks the frame and
 * placeholder a collectible cell draws.
 */
package com.beldanex.fans.biz.tab3.base

enum class CollectibleCategory {
    IMAGE, AUDIO, VIDEO, DIR, MODEL, AR, NEW_YEAR_PICTURES, OTHER;

    companion object {
        /** Unknown or missing types are OTHER. */
        @JvmStatic
        fun of(skuType: String?): CollectibleCategory = when (skuType) {
            "IMAGE" -> IMAGE
            "AUDIO" -> AUDIO
            "VIDEO" -> VIDEO
            "DIR" -> DIR
            "THREE_DIMENSIONS", "MODEL" -> MODEL
            "AR" -> AR
            "NEW_YEAR_PICTURES" -> NEW_YEAR_PICTURES
            else -> OTHER
        }
    }
}
