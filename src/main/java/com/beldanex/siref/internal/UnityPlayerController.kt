/*
 * Owns the Unity player of the engine process. The player is made on the first surface, with a
 * UnityPlayerDelegate whose callbacks go to the service; later surfaces are handed to it, and
 * touch, resume, unload and quit are passed on.
 */
package com.beldanex.siref.internal

import android.content.Context
import android.view.MotionEvent
import android.view.Surface
import com.beldanex.siref.LogHub
import com.unity3d.player.UnityPlayer
import java.lang.ref.WeakReference

class UnityPlayerController(private val sink: UnityMessageSink) {
    private var player: UnityPlayer? = null

    fun updateSurface(context: Context, surface: Surface?) {
        val current = player ?: run {
            val delegate = UnityPlayerDelegate()
            delegate.msgCallback = WeakReference(sink)
            UnityPlayer(context.applicationContext, delegate).also {
                player = it
                LogHub.log("UnityEngineTag", "UnityPlayer created")
            }
        }
        current.displayChanged(0, surface)
        if (surface != null) current.resume()
    }

    fun dispatchTouch(event: MotionEvent) {
        player?.injectEvent(event)
    }

    fun onResume() {
        player?.resume()
    }

    fun unload() {
        player?.unload()
    }

    fun quit() {
        player?.quit()
        player = null
    }
}
