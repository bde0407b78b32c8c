/*
 * Settings of the picker's filter bar. Its tracking codes (the keys CollectibleFilterAndSearch
 * reads: btn_search, search_layout, search_edit, search_quit) are given nowhere in the app, so the
 * map is empty and the bar reports its controls without codes.
 */
package com.beldanex.fans.biz.tab3.arrange

object CollectiblePickerConfig {
    fun spmDict(): Map<String, String> = emptyMap()
}
