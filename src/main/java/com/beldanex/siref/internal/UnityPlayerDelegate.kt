/*
 * Receives Unity player lifecycle callbacks and script calls and forwards them as type, method and
 * data strings to a weakly held UnityMessageSink. onReady sets a process-wide ready flag and
 * reports onUnityReady, and unloading reports unloadEnd.
 */
package com.beldanex.siref.internal

import android.os.Process
import com.beldanex.siref.LogHub
import com.unity3d.player.IUnityPlayerLifecycleEvents
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

class UnityPlayerDelegate : IUnityPlayerLifecycleEvents {

    companion object {
        /**
         * Overwritten by each new instance, so it always refers to the most recently constructed
         * delegate.
         */
        private var currentDelegate: UnityPlayerDelegate? = null

        const val FULL_SCREEN = true

        /**
         * Only onReady sets this, to true. The setter is private, but the AtomicBoolean itself can
         * still be changed by anyone holding it.
         */
        var isUnityReady: AtomicBoolean = AtomicBoolean()
            private set
    }

    /**
     * Weak, so this delegate does not keep the sink alive; once the sink is collected or unset,
     * forwarded messages are dropped without error.
     */
    var msgCallback: WeakReference<UnityMessageSink>? = null

    init {
        currentDelegate = this
        LogHub.logger.info("UnityEngineTag", "UnityPlayerDelegate process：" + Process.myPid())
    }

    override fun onUnityPlayerUnloaded() {
        LogHub.logger.info("UnityEngineTag", "onUnityPlayerUnloaded")
        msgCallback?.get()?.sendMessage("DebugLog", "unloadEnd", "")
    }

    override fun onUnityPlayerQuitted() {

    }

    fun onReady() {
        LogHub.logger.info("UnityEngineTag", "unity onReady ")
        isUnityReady.set(true)
        msgCallback?.get()?.sendMessage("Engine", "onUnityReady", "")
    }

    fun onExecuteScript(type: String?, method: String, data: String?) {
        val logger = LogHub.logger
        if (logger.shouldLogScript(type, method, data)) {
            logger.info(
                "UnityEngineTag",
                "invoke(lua -> native): type=$type, method=$method, data=$data, Thread=${Thread.currentThread().name}"
            )
        }
        // Null type or data become empty strings, so the sink always receives non-null values.
        msgCallback?.get()?.sendMessage(type ?: "", method, data ?: "")
    }


}
