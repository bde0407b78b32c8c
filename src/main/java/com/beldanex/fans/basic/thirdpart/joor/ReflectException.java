package com.beldanex.fans.basic.thirdpart.joor;

/**
 * Unchecked wrapper of any failure of a reflective lookup, construction or call.
 */
public class ReflectException extends RuntimeException {
    public ReflectException(String message) {
        super(message);
    }

    public ReflectException(Throwable cause) {
        super(cause);
    }
}
