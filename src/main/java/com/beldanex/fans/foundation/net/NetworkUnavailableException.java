/*
 * Checked exception that carries only a caller-supplied message and no cause.
 */
package com.beldanex.fans.foundation.net;

public class NetworkUnavailableException extends Exception {

    public NetworkUnavailableException(String message) {
        super(message);
    }
}
