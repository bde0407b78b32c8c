/*
 * Pairs a Runnable with an integer priority and its creation time, which
 * RemasPriorityBlockingQueue uses for ordering.
 */
package com.beldanex.fans.remas.util

import com.beldanex.fans.remas.internal.TaskPriority

class PriorityRunner(val priority: Int = TaskPriority.NORM.priority, val delegate: Runnable) : Runnable {
    val createTime = System.currentTimeMillis()
    override fun run() {
        delegate.run()
    }
}
