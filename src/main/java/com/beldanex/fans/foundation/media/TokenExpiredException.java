/*
 * Checked exception that carries only a message, with no code or cause.
 */
package com.beldanex.fans.foundation.media;

public class TokenExpiredException extends Exception {
    public TokenExpiredException(String message) {
        super(message);
    }
}
