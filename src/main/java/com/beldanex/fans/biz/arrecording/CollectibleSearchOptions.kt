/*
 * The filter of a collectible search: the chosen kind (sku), year received (time), origin (from)
 * and the typed keyword. Empty when none of them is set.
 */
package com.beldanex.fans.biz.arrecording

class CollectibleSearchOptions {
    var sku: String? = null
    var time: String? = null
    var from: String? = null
    var keyword: String? = null

    val isEmpty: Boolean
        get() = sku.isNullOrEmpty() && time.isNullOrEmpty() && from.isNullOrEmpty() && keyword.isNullOrEmpty()
}
