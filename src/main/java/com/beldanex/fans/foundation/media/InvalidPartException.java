/*
 * Checked exception that carries no message or cause, only its type.
 */
package com.beldanex.fans.foundation.media;

public class InvalidPartException extends Exception {
    public InvalidPartException() {

    }
}
