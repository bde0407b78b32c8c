/*
 * Switches of the gallery space: the user's choice to post an arrangement to followers (kept for
 * the process, asked again on each sort screen), whether the space joins PK events (the scene
 * says so), and the online-config switches for safe mode, comments in safe mode, the decoration
 * check and posting decorations.
 */
package com.beldanex.fans.biz.tab3

import com.beldanex.fans.util.ConfigUtil

object FeatureFlags {
    @Volatile
    private var autoShareAfterArrange = true

    @Volatile
    private var joinPkEnabled = false

    val instance: FeatureFlags
        get() = this

    val isSafeMode: Boolean
        get() = flag("fans_space_safe_mode", false)

    val isCommentVisibleInSafeMode: Boolean
        get() = flag("fans_space_comment_visible_in_safe_mode", false)

    private fun flag(key: String, default: Boolean): Boolean =
        ConfigUtil.getString(key, null)?.equals("true", ignoreCase = true) ?: default

    fun setAutoShareAfterArrange(enabled: Boolean) {
        autoShareAfterArrange = enabled
    }

    fun isAutoShareAfterArrange(): Boolean = autoShareAfterArrange

    fun isAutoShareAfterDecoration(): Boolean = flag("fans_space_auto_share_after_decoration", true)

    fun isDecorationCheckEnabled(): Boolean = flag("fans_space_decoration_check", true)

    fun setJoinPkEnabled(enabled: Boolean) {
        joinPkEnabled = enabled
    }

    fun isJoinPkEnabled(): Boolean = joinPkEnabled
}
