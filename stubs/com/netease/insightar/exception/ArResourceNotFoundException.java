// Stand-in for the InsightAR SDK's "resource folder lacks the AR files" exception.
package com.netease.insightar.exception;

public class ArResourceNotFoundException extends ArBaseException {
    public ArResourceNotFoundException() {
        super("ar resource not found");
    }

    public ArResourceNotFoundException(String message) {
        super(message);
    }
}
