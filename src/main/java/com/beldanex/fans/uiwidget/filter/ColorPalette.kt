/*
 * Text colours of the category filter: 0 for a header or item showing no choice, 1 for the open
 * header and a chosen value.
 */
package com.beldanex.fans.uiwidget.filter

internal object ColorPalette {
    val colors = intArrayOf(0x99FFFFFF.toInt(), 0xFFFFFFFF.toInt())
}
