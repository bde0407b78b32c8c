// Stand-in for the InsightAR engine's message types: which ones the engine keeps to itself.
package com.netease.insightar.ar;

public final class InsightARMessage {
    /* 115: custom statistics of the content, 501: algorithm switch. */
    private static final int TYPE_CUSTOM_TRACK = 115;
    private static final int TYPE_SWITCH_ALGORITHM = 501;

    private InsightARMessage() {
    }

    public static boolean isInnerType(int type) {
        return type == TYPE_CUSTOM_TRACK || type == TYPE_SWITCH_ALGORITHM;
    }
}
