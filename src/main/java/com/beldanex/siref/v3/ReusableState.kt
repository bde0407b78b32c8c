/*
 * A small state machine that can be run again: NONE (-1) until set, 0 while a step is under way,
 * 1 when it succeeded, 2 when it failed, 3 when it was reset. Each setState tells the listeners.
 * With a timeout, a step still at 0 after timeoutMillis fails (state 2).
 */
package com.beldanex.siref.v3

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.beldanex.siref.LogHub
import java.util.concurrent.CopyOnWriteArrayList

open class ReusableState @JvmOverloads constructor(
    context: Context?,
    val name: String,
    private val timeoutMillis: Long = 0L
) {
    @Volatile
    private var current: Int = NONE

    private val listeners = CopyOnWriteArrayList<DisposeStateListener>()
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    private val timeout = Runnable {
        if (current == 0) setState(2)
    }

    fun setListener(listener: DisposeStateListener) {
        listeners.clear()
        listeners.add(listener)
    }

    fun addListener(listener: DisposeStateListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: DisposeStateListener) {
        listeners.remove(listener)
    }

    fun setState(value: Int) {
        LogHub.log("UnityEngineTag", "state $name: $current -> $value")
        current = value
        if (timeoutMillis > 0) {
            handler.removeCallbacks(timeout)
            if (value == 0) handler.postDelayed(timeout, timeoutMillis)
        }
        listeners.forEach { it.onStateChanged(value) }
    }

    /** The last step succeeded. */
    fun isActive(): Boolean = current == 1

    /** No step is under way or done: a new one may start. */
    fun isReady(): Boolean = current != 0 && current != 1

    /** The current step has already ended, by success or by failure. */
    fun isStarted(): Boolean = current == 1 || current == 2

    companion object {
        const val NONE = -1
    }
}
