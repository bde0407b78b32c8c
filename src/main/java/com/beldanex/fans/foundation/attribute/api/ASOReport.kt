/*
 * Serializable report body; device may be null and clientEventEnum defaults to ASO_ANDROID.
 */
package com.beldanex.fans.foundation.attribute.api

import java.io.Serializable

data class ASOReport(
    val device:String?,
    val clientEventEnum: String = "ASO_ANDROID"
) : Serializable
