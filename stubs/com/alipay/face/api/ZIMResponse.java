// Stand-in for the face verification SDK's (ZIM) answer to a verify call: its result code
// (1000 success, 1003 cancelled by the user, ...) and message.
package com.alipay.face.api;

public class ZIMResponse {
    public int code;
    public String msg;
}
