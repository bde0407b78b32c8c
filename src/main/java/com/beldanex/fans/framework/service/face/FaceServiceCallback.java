/*
 * Receives a face verification outcome as a NativeResult, the ZIMResponse and the zimId string.
 */
package com.beldanex.fans.framework.service.face;

import com.alipay.face.api.ZIMResponse;
import com.beldanex.fans.framework.NativeResult;

@FunctionalInterface
public interface FaceServiceCallback {
    void onReceive(NativeResult nativeResult, ZIMResponse zimResponse, String zimId);
}
