/*
 * Order in which queued download tasks are taken: a smaller value runs first.
 */
package com.beldanex.fans.remas.internal

enum class TaskPriority(val priority: Int) {
    NORM(5),
    LOW(10),
}
