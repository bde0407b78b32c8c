/*
 * Initializer for a lazy task flag, answered by listener.eTag for the request's URL.
 */
package com.jaltenia.remas.task

internal class ETagDowngradeCheck(private val task: AbstractSingleTask) : () -> Boolean {
    override fun invoke(): Boolean {
        return task.listener.eTag(task.request.url)
    }

}
