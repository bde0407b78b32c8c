// Stand-in for the InsightAR SDK's base exception; obtain builds one with a message.
package com.netease.insightar.exception;

public class ArBaseException extends Exception {
    public ArBaseException(String message) {
        super(message);
    }

    public static ArBaseException obtain(String message) {
        return new ArBaseException(message);
    }
}
