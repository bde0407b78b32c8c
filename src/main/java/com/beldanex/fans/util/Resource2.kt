/*
 * The state of one request as its callers observe it: Loading while it runs, Success with its
 * data, or Failure with a status code, a message, the exception and (for RPCs) the NativeResult.
 * A failure also names the error view style that shows it.
 */
package com.beldanex.fans.util

import com.beldanex.fans.biz.commonerror.ErrorType
import com.beldanex.fans.framework.NativeResult

sealed class Resource2<out T> {

    data class Success<out T>(val data: T) : Resource2<T>()

    class Failure<out T>(
        val statusCode: Int,
        val errorMessage: String? = null,
        val exception: Throwable? = null,
        val nativeResult: NativeResult? = null
    ) : Resource2<T>() {
        val code: Int get() = statusCode
        val message: String? get() = errorMessage

        /**
         * No network shows the network page, a rate-limited RPC the "too many visitors" page, and
         * anything else the system error page.
         */
        val style: ErrorType.Style
            get() = when {
                statusCode == NativeResult.ERROR_CODE_NETWORK_UNAVAILABLE -> ErrorType.Style.NETWORK_ERROR
                nativeResult?.isExceedLimit() == true -> ErrorType.Style.SYSTEM_LIMITING
                else -> ErrorType.Style.SYSTEM_ERROR
            }

        override fun toString(): String = "Failure(code=$statusCode, message=$errorMessage)"
    }

    object Loading : Resource2<Nothing>()

    companion object {
        fun <T> success(data: T): Resource2<T> = Success(data)

        fun <T> failure(code: Int, message: String?): Resource2<T> = Failure(code, message)
    }
}
