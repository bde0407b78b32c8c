/*
 * Unchecked exception that carries a status code taken from an integer and a message. The code
 * indexes the StatusCode enum, and the description is placed in front of the message text.
 */
package com.alipay.android.phone.blox.framework;

public final class BloxException extends RuntimeException {

    public enum StatusCode {
        OK("ok"),
        ERROR("exception"),
        UNKNOWN("unknown");

        private final String description;

        StatusCode(String description) {
            this.description = description;
        }

        public String description() {
            return description;
        }
    }

    private final StatusCode statusCode;
    private final String statusMessage;

    public BloxException(int code, String message) {
        // code is used as the enum ordinal: 0 is OK, 1 is ERROR and 2 is UNKNOWN. For example,
        // code 1 with message "x" gives "exception: x". A code outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException here.
        super(StatusCode.values()[code].description() + ": " + message);
        this.statusCode = StatusCode.values()[code];
        this.statusMessage = message;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
