/*
 * Plain data holder for one JS API dispatch: API name, start and expand bundles, JSON params,
 * event id, host, url, app ids and permission-check string.
 */
package com.ant.mobile.aspect.extension.model;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;

public class JSAPIContext {
    public String jsAPIName;
    public Bundle startParams;
    public Bundle expandParams;
    public JSONObject params;
    public String eventId;
    public String host;
    public String url;
    public String jsApiAppId;
    public String currentAppId;
    public String checkPermission;
}
