// Stand-in for the cloud-game SDK's analytics protocol.
package com.alibaba.cloudgame.service.protocol;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public interface CGPaasUTProtocol {
    void putChainId(String chainType, String chainId);

    void putChainId(String chainType);

    void trackCustomEvent(String chainType, String eventName, String entity, Map<String, Object> args);

    String getChainId(String chainType);

    String getChainIdType();

    JSONObject getSlsArgsMap();

    void refreshAppKey(String appKey);

    void setGameId(String gameId);

    void setGuid(String guid);

    void setTrafficUid(int trafficUid);
}
