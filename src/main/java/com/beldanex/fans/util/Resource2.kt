/*
 * State of one request as a flow emits it: Loading first, then Success with the response or
 * Failure with a code, a message and, where known, the cause and the gateway's result.
 */
package com.beldanex.fans.util

sealed class Resource2<out T> {

    data class Success<out T>(val data: T) : Resource2<T>() {
        val value: T get() = data
    }

    class Failure(
        val code: Int,
        val message: String?,
        val throwable: Throwable? = null,
        val result: Any? = null
    ) : Resource2<Nothing>() {
        override fun toString(): String = "Failure(code=$code, message=$message)"
    }

    object Loading : Resource2<Nothing>()

    companion object {
        fun <T> success(data: T): Resource2<T> = Success(data)

        fun <T> failure(code: Int, message: String?): Resource2<T> = Failure(code, message)
    }
}
