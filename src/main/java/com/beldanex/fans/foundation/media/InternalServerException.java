/*
 * Checked exception with a message and a numeric code that defaults to 1001.
 */
package com.beldanex.fans.foundation.media;

public class InternalServerException extends Exception {
    public int code = 1001;

    public InternalServerException(String msg) {
        super(msg);
    }

    public InternalServerException(int code, String msg) {
        super(msg);
        this.code = code;
    }

}
