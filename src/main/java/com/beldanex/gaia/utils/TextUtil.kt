/*
 * Null-safe text checks, where null counts as blank and as empty.
 */
package com.beldanex.gaia.utils

object TextUtil {
    /**
     * Whitespace-only text is blank but not empty.
     */
    @JvmStatic
    fun isBlank(text: String?): Boolean = text.isNullOrBlank()

    @JvmStatic
    fun isEmpty(text: String?): Boolean = text.isNullOrEmpty()
}
