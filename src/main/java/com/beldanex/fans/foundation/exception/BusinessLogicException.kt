/*
 * Exception that carries a business status code and an optional argument map.
 */
package com.beldanex.fans.foundation.exception

class BusinessLogicException(val bizStatusCode: Int, message: String?) :
    Exception(message) {

    var args: Map<String, Any>? = null

}
