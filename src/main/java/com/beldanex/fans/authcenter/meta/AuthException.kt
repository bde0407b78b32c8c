/*
 * An exception that pairs an integer result code with its message; as a data class, two instances
 * with the same code and message compare equal.
 */
package com.beldanex.fans.authcenter.meta

data class AuthException(val code: Int, override val message: String) : Exception(message) {
    companion object {
        const val CODE_AUTH_SUC = 0
        const val CODE_REQUEST_EXPIRED = -10001
        const val CODE_NETWORK_ERROR = -10002
        const val CODE_USER_REJECT = -10003
        const val CODE_TENANT_ERROR = -10004
        const val CODE_REQUEST_ILLEGAL = -10005
        const val CODE_LOGIN_CANCEL = -10006
        const val CODE_ERROR = -10007

        /**
         * Failure codes keep counting down by one, ending at -10010.
         */
        const val CODE_REDIRECT_ERROR = -10008
        const val CODE_AUTH_FAIL = -10009
        const val CODE_ENTER_BACKGROUND = -10010
    }
}
