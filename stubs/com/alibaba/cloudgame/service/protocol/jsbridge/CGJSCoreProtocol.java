// Stand-in for the cloud-game SDK's JS core protocol: events published to the game page.
package com.alibaba.cloudgame.service.protocol.jsbridge;

public interface CGJSCoreProtocol {
    void publicEvent(String eventType, Object eventData);
}
