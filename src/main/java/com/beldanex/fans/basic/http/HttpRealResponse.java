/*
 * Plain holder for an HTTP result: status code, length, body or error stream, and any exception.
 */
package com.beldanex.fans.basic.http;

import java.io.InputStream;

public class HttpRealResponse {

    public int code;
    public long contentLength;
    public InputStream inputStream;
    public InputStream errorStream;
    public Exception exception;
}
