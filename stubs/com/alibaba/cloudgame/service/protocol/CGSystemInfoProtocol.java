// Stand-in for the cloud-game SDK's system-info protocol (the values sent along with a session).
package com.alibaba.cloudgame.service.protocol;

import java.util.Map;

public interface CGSystemInfoProtocol {
    String getSystemInfoJsonStr();

    void addParam(String key, Object val);

    void addParams(Map<String, Object> params);

    Map<String, Object> getSystemInfoMap();

    void removeParams(String key);
}
