/*
 * Factory that builds a SpeedLimiter from the stream request's speed limit.
 */
package com.jaltenia.remas.task.file

/**
 * Creates the speed limiter from the request's speed limit.
 */
internal class SpeedLimiterLambda(private val fileStream: FileStream) : () -> SpeedLimiter {

    override fun invoke(): SpeedLimiter {
        // Each call creates a new limiter from the limit as read at that moment.
        return SpeedLimiter(fileStream.request.speedLimit)
    }
}
