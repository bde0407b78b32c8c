// Stand-in for the Alimm ad SDK's request description: the ad type and its extra parameters.
package com.alimm.xadsdk.request.builder;

import java.util.HashMap;
import java.util.Map;

public class RequestInfo {
    public int adType;
    public final Map<String, String> extraParams = new HashMap<>();
}
