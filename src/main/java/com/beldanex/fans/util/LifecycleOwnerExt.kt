/*
 * Extensions on LifecycleOwner that send SPM click and exposure events. Each event is tagged with
 * the value of Attribute.getDevice(true) under the key "idfa".
 */
package com.beldanex.fans.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.beldanex.fans.foundation.attribute.Attribute
import com.beldanex.fans.foundation.logger.SpmTracker
import kotlinx.coroutines.launch

fun LifecycleOwner.clickWithDevice(page: Any, spmId: String) {
    // The device lookup and the tracker call both run inside the block passed to lifecycleScope.launch.
    lifecycleScope.launch {
        val idfa = Attribute.getDevice(true)

        SpmTracker.trackClick(page, spmId, mapOf("idfa" to idfa))
    }
}

fun LifecycleOwner.exposeWithDevice(page: Any, spmId: String) {
    lifecycleScope.launch {
        val idfa = Attribute.getDevice(true)

        SpmTracker.trackExpose(page, spmId, mapOf("idfa" to idfa))
    }
}
