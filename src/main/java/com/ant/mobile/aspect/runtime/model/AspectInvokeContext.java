/*
 * Carries the data of one intercepted call: proxy name, target instance, arguments and result,
 * plus timing, activity names, device status and flags for the handling applied. Only the
 * constructor's four values and the creation time are set here. The other fields are public and
 * filled in by callers, and extData holds any further values by key.
 */
package com.ant.mobile.aspect.runtime.model;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class AspectInvokeContext {
    public String proxyName;
    public String hit;
    public String permission;
    public Object instance;
    public Object result;
    // Get the current Activity name
    @Nullable
    public String currentActivityName;
    @Nullable
    public String lastActivityName;
    public Object[] args;
    public long currentTimeMillis;
    @Nullable
    public Status status;
    public long startTime;
    public long endTime;
    public boolean reject;
    public boolean beforeCheck;
    public boolean afterCheck;
    public boolean tryCatch;
    public long stayInBgTime;
    public boolean newInstance;

    @Nullable
    public Map<String, Object> extData;

    public AspectInvokeContext(String proxyName, Object instance, Object result, Object[] args) {
        this.proxyName = proxyName;
        this.instance = instance;
        this.result = result;
        this.args = args;
        // Creation time, taken once when the context is built.
        currentTimeMillis = System.currentTimeMillis();
    }

    //Store additional parameters
    public void addExtData(String key, Object value) {
        // The map is created on first write, so extData stays null for calls that never store
        // extra data.
        if (extData == null) {
            extData = new HashMap<>();
        }
        extData.put(key, value);
    }

    //Retrieving additional arguments
    @Nullable
    public <T> T getExtData(String key) {
        if (extData == null) {
            return null;
        }
        try {
            // The cast is unchecked, so a stored value is returned as is, and any type mismatch
            // surfaces where the caller assigns it.
            return (T) extData.get(key);
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    public String getCurrentActivityName() {
        return currentActivityName;
    }

    @Nullable
    public String getLastActivityName() {
        return lastActivityName;
    }
}
