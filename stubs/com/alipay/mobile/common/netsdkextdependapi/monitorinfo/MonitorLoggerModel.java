// Stand-in for the mPaaS network SDK's monitor record: a sub type, parameters and extra key/values.
package com.alipay.mobile.common.netsdkextdependapi.monitorinfo;

import java.util.LinkedHashMap;
import java.util.Map;

public class MonitorLoggerModel {
    private String subType;
    private String param1;
    private String param2;
    private String param3;
    private final Map<String, String> extParams = new LinkedHashMap<>();

    public void setSubType(String subType) { this.subType = subType; }

    public void setParam1(String value) { this.param1 = value; }

    public void setParam2(String value) { this.param2 = value; }

    public void setParam3(String value) { this.param3 = value; }

    public String getParam2() { return param2; }

    public Map<String, String> getExtPramas() { return extParams; }

    public Map<String, String> getExtParams() { return extParams; }

    @Override
    public String toString() {
        return "MonitorLoggerModel{subType=" + subType + ", param1=" + param1 + ", param2=" + param2
                + ", param3=" + param3 + ", ext=" + extParams + "}";
    }
}
