// Stand-in for the InsightAR SDK's listener of the cached recognition package (kept by DataCache).
package com.netease.insightar.data;

public interface CacheListener {
}
