package com.beldanex.fans.nebula;

/**
 * A JS API call that cannot be answered normally; JsapiPlugin.buildJsapiResult turns its type into
 * the error code and message the page receives.
 */
public class JsapiException extends Exception {

    public enum ExceptionType {
        INVALID_PARAMETER,
        SERVICE_NOT_EXIST,
        INTERFACE_NO_PERMISSION,
        NO_EXTERNAL_STORAGE_PERMISSION,
        UNKNOWN_ERROR
    }

    private final ExceptionType type;

    public JsapiException(ExceptionType type) {
        super(type.name());
        this.type = type;
    }

    public ExceptionType getType() {
        return type;
    }
}
