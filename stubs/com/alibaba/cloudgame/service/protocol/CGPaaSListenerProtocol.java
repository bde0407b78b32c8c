// Stand-in for the cloud-game SDK's per-game listener registry protocol.
package com.alibaba.cloudgame.service.protocol;

public interface CGPaaSListenerProtocol {
    boolean addListener(CGPaaSListener listener);

    boolean removeListener(CGPaaSListener listener);

    void onListener(String handlerId, String methodLevel, String type, String code, Object msg);

    void clearData();
}
