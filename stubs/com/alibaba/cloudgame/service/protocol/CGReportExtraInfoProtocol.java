// Stand-in for the cloud-game SDK's report extra-info store protocol.
package com.alibaba.cloudgame.service.protocol;

import java.util.Map;

public interface CGReportExtraInfoProtocol {
    void clearData();

    Map<String, Object> getReportExtraInfoMap(String chainIdType);

    Map<String, Object> getGloabalParams();

    void addGlobalParam(String key, Object value);

    void addParam(String chainIdType, String key, Object value);

    void addParams(String chainIdType, Map<String, Object> params);
}
