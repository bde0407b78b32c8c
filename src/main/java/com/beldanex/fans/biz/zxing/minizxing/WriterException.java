package com.beldanex.fans.biz.zxing.minizxing;

/**
 * A base class which covers the range of exceptions which may occur when encoding a barcode using
 * the Writer framework.
 */
public final class WriterException extends Exception {
    public WriterException() {
    }

    public WriterException(String message) {
        super(message);
    }

    /**
     * Wraps a lower-level failure so callers handle a single exception type.
     */
    public WriterException(Throwable cause) {
        super(cause);
    }
}
