/*
 * Checked exception that carries no message or cause, only its type.
 */
package com.beldanex.fans.foundation.media;

public class FileDamageException extends Exception {
    public FileDamageException() {

    }
}
