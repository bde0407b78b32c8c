// Stand-in for the InsightAR SDK's handle of a sent request: what was asked and when.
package com.netease.insightar.core.data.request;

public class RequestHandle {
    private final String name;
    private final long time;

    public RequestHandle(String name, long time) {
        this.name = name;
        this.time = time;
    }

    @Override
    public String toString() {
        return name + "@" + time;
    }
}
