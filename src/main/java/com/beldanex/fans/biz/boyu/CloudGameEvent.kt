package com.beldanex.fans.biz.boyu

import android.os.Bundle

/**
 * One state or error of a cloud game session as the view model hands it to the screen: an SDK
 * code or a game event name, with an optional message and extras.
 */
data class CloudGameEvent(
    val code: String,
    val msg: String? = null,
    val extras: Bundle? = null
)
