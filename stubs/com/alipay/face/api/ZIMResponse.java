// Stand-in for the face verification SDK's answer: a result code (1000 passed, 1003 cancelled by
// the user, ...) and its message.
package com.alipay.face.api;

public class ZIMResponse {
    public int code;
    public String msg;

    public ZIMResponse(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
