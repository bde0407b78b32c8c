package com.beldanex.fans.biz.zxing.minizxing;

/**
 * The general exception class throw when something goes wrong during decoding of a barcode.
 * This includes, but is not limited to, exceptions thrown if the formatting of the barcode
 * is incorrect.
 */
public abstract class ReaderException extends Exception {

    ReaderException() {

    }

    /**
     * Returning null skips capturing a stack trace, so these exceptions are cheaper to create and
     * throw, but they carry no trace when logged.
     */
    @Override
    public final Throwable fillInStackTrace() {
        return null;
    }

}
