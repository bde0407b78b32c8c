/*
 * One pull of the pre-download rules: the tasks to fetch, the resource ids to drop, and the
 * speed limits (KB/s) for pre-downloads.
 */
package com.beldanex.fans.remas.preload

class PreDownloadPullOption(
    val taskList: List<PreDownloadTask>?,
    val removeList: List<String>?,
    val speedLimitKb: Int?,
    val downloadSpeedLimitKb: Int?,
)
