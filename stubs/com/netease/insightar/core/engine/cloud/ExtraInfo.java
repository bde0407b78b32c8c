// Stand-in for the InsightAR SDK's extra info of shown content, sent to the renderer as JSON.
package com.netease.insightar.core.engine.cloud;

public class ExtraInfo {
    private long time;
    private String info;
    private String token;
    private boolean cachable;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isCachable() {
        return cachable;
    }

    public void setCachable(boolean cachable) {
        this.cachable = cachable;
    }
}
