/*
 * Reopens the engine view with the fragment's context; requireContext throws if the fragment is
 * detached.
 */
package com.beldanex.fans.biz.tab3

internal suspend fun FansEngineFragment.reopenEngineView() {
    this.openEngineView(context = this.requireContext())
}
