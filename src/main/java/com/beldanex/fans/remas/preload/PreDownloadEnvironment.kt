/*
 * The app side of the pre-downloader: the network it is on, how fast downloads currently run,
 * the server's task list and the reporting of events. PreDownloadManager.start creates the
 * app's subclass by reflection, so it needs a public no-argument constructor.
 */
package com.beldanex.fans.remas.preload

abstract class PreDownloadEnvironment {
    abstract val networkType: NetworkType

    /**
     * Current download speed in KB/s.
     */
    abstract fun currentSpeedKb(): Int

    /**
     * Asks the server for the pre-download rules; doneFileIds are the resources already fetched.
     */
    abstract fun pullTasks(doneFileIds: List<String>): PreDownloadPullOption?

    abstract fun reportEvent(event: String, args: Map<String, String>)
}
