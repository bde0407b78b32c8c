/*
 * Device state attached to a call or to a rule condition: background flag, network type and
 * free-form extra info.
 */
package com.ant.mobile.aspect.runtime.model;

import java.util.HashMap;
import java.util.Map;

public class Status {
    // Background state
    public int bg;
    // Network type
    public int netType;
    public Map<String, String> extraInfo;

    /**
     * Copies only extraInfo, into a new HashMap so later changes to one map don't reach the other;
     * bg and netType are set to -1 instead of copied, and a null input or null extraInfo leaves
     * extraInfo null.
     */
    public static Status createExtraInfo(Status status) {
        Status s = new Status();
        s.bg = -1;
        s.netType = -1;
        if (status != null && status.extraInfo != null) {
            s.extraInfo = new HashMap<>(status.extraInfo);
        }
        return s;
    }
}
