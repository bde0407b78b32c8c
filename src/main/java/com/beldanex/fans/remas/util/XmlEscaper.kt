/*
 * Escapes text for an XML attribute value.
 */
package com.beldanex.fans.remas.util

object XmlEscaper {
    @JvmStatic
    fun escape(text: String): String {
        // Sized for text with nothing to escape; each escaped character adds up to five more, e.g.
        // "a&b" becomes "a&amp;b", seven characters from three.
        val sb = StringBuilder(text.length)
        for (c in text) {
            when (c) {
                '&' -> sb.append("&amp;")
                '<' -> sb.append("&lt;")
                '>' -> sb.append("&gt;")
                '"' -> sb.append("&quot;")
                '\'' -> sb.append("&apos;")
                else -> sb.append(c)
            }
        }
        return sb.toString()
    }
}
