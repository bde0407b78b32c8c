/*
 * Subclasses the net package's exception of the same name and adds an integer codeRPCEx.
 */
package com.beldanex.fans.foundation.exception

class NetworkUnavailableException(
    val codeRPCEx: Int,
    message: String?
) :
    com.beldanex.fans.foundation.net.NetworkUnavailableException(message)
