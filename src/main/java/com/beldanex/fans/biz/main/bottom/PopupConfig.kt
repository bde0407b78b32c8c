package com.beldanex.fans.biz.main.bottom

/**
 * The UGC guide read from the TAB_UGC_ENTRANCE booth's first widget: a banner (title, tips, icon
 * and a button with its link) or a bubble of bubbleType, shown at position relative to the tab bar.
 */
data class PopupConfig(
    val widgetCode: String,
    val solutionId: String,
    val unitId: String,
    val isBanner: Boolean,
    val title: String,
    val tips: String,
    val iconUrl: String,
    val btnLabel: String,
    val btnUrl: String,
    val bubbleType: String,
    val position: String
)
