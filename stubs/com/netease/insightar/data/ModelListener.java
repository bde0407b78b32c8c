// Stand-in for the InsightAR SDK's listener of cached models (kept by DataCache).
package com.netease.insightar.data;

public interface ModelListener {
}
