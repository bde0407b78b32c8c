/*
 * Holds one route entry: a match rule split into host and path, two class names, display and
 * activity modes, and a scheme key. Setters return this so entries can be built by chaining. Host
 * and path have no setters and change only through setMatchRule.
 */
package com.beldanex.fans.pagerouter.model;

import android.text.TextUtils;

public class RouteModel {
    private String matchRule;
    private String host;
    private String path;
    private String apClassName;
    private String ipClassName;
    private String displayMode;
    private String activityMode;
    private String schemeKey;

    public String getSchemeKey() {
        return schemeKey;
    }

    public RouteModel setSchemeKey(String schemeKey) {
        this.schemeKey = schemeKey;
        return this;
    }

    public String getMatchRule() {
        return matchRule;
    }

    /**
     * Splits at the first slash: detail/item/info gives host detail and path /item/info, while
     * detail alone gives host detail and leaves path unchanged. Because split drops trailing empty
     * parts, detail/ gives host detail/. A null or empty rule leaves host and path as they were.
     */
    public RouteModel setMatchRule(String matchRule) {
        if(!TextUtils.isEmpty(matchRule)){
            String[] parts = matchRule.split("/");
            if(parts.length>1){
                host = parts[0];
                path = matchRule.substring(parts[0].length());
            }else{
                host = matchRule;
            }
        }
        this.matchRule = matchRule;
        return this;
    }

    public String getDisplayMode() {
        return displayMode;
    }

    public RouteModel setDisplayMode(String displayMode) {
        this.displayMode = displayMode;
        return this;
    }

    public String getActivityMode() {
        return activityMode;
    }

    public RouteModel setActivityMode(String activityMode) {
        this.activityMode = activityMode;
        return this;
    }

    public String getIpClassName() {
        return ipClassName;
    }

    public RouteModel setIpClassName(String ipClassName) {
        this.ipClassName = ipClassName;
        return this;
    }

    public String getApClassName() {
        return apClassName;
    }

    public RouteModel setApClassName(String apClassName) {
        this.apClassName = apClassName;
        return this;
    }

    public String getHost() {
        return host;
    }

    public String getPath() {
        return path;
    }
}
