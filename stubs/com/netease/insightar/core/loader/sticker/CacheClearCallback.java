// Stand-in for the InsightAR SDK's "local data cleared" callback.
package com.netease.insightar.core.loader.sticker;

public interface CacheClearCallback {
    void onCleared(boolean success);
}
