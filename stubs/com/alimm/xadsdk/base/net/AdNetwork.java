// Stand-in for the Alimm ad SDK's network request: the URL, method and parameters of one ad call.
package com.alimm.xadsdk.base.net;

import java.util.HashMap;
import java.util.Map;

public class AdNetwork {
    public String url;
    public String method = "GET";
    public final Map<String, String> params = new HashMap<>();
}
