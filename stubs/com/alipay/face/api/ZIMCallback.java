// Stand-in for the face verification SDK's result callback; returns whether the answer was handled.
package com.alipay.face.api;

public interface ZIMCallback {
    boolean response(ZIMResponse response);
}
