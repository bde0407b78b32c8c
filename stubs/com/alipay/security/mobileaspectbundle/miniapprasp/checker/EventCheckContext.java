// Stand-in for the mobile-aspect bundle's EventCheckContext: the facts of one JSAPI dispatch
// that the RASP rule checks read (action id, app id, API name, host, url, start params, params,
// event type).
package com.alipay.security.mobileaspectbundle.miniapprasp.checker;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;

public class EventCheckContext {
    public String q;
    public String j;
    public String i;
    public String h;
    public String l;
    public Bundle o;
    public JSONObject m;
    public String g;
}
