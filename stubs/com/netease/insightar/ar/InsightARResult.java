// Stand-in for the InsightAR engine's algorithm result: its state and the reason code.
package com.netease.insightar.ar;

public class InsightARResult {
    public int state;
    public int reason;
}
