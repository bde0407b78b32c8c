/*
 * The bridge of a session to the engine process: render surface, touch input, AR settings and
 * string messages; release ends the session's hold on the process.
 */
package com.beldanex.siref.internal

import android.content.Context
import android.view.MotionEvent
import android.view.Surface

interface SessionBridge {
    fun updateSurface(surface: Surface?)

    fun sendTouchEvent(event: MotionEvent): Boolean

    fun initInsight(key1: String, key2: String, configDir: String)

    fun sendMessage(type: String, method: String, data: String)

    fun release(context: Context?)
}
