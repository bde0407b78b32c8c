/*
 * Unbounded priority queue of tasks, initial capacity 64, for executors. PriorityRunner tasks are
 * ordered by priority value, then by creation time.
 */
package com.beldanex.fans.remas.util

import java.util.concurrent.PriorityBlockingQueue

class RemasPriorityBlockingQueue : PriorityBlockingQueue<Runnable>(64, { r1, r2 ->
    if (r1 is PriorityRunner && r2 is PriorityRunner) {
        // Smaller priority values are taken first, so priority 1 runs before 5. Among equal
        // priorities, the earlier-created task runs first.
        if (r1.priority != r2.priority) {
            r1.priority.compareTo(r2.priority)
        } else {
            r1.createTime.compareTo(r2.createTime)
        }
    } else {
        // Any pair involving a plain Runnable compares as equal, so such tasks get no defined
        // order.
        0
    }
}) {
    override fun contains(element: Runnable): Boolean {
        return super.contains(element)
    }

    override val size: Int
        get() = super.size

    override fun remove(element: Runnable): Boolean {
        return super.remove(element)
    }
}
