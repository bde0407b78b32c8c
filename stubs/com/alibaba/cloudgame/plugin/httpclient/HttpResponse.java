// Stand-in for the cloud-game SDK's HTTP response: status code, body and error.
package com.alibaba.cloudgame.plugin.httpclient;

public class HttpResponse {
    public int statusCode;
    public byte[] data;
    public Exception error;
}
