/*
 * Delivers only a NativeResult.
 */
package com.beldanex.fans.foundation.gallery;

import com.beldanex.fans.framework.NativeExceptionCallback;
import com.beldanex.fans.framework.NativeResult;

@FunctionalInterface
public interface DiscardEditingGalleryThemeCallback extends NativeExceptionCallback {

    void onReceive(NativeResult result);

    /**
     * An exception result goes to onReceive unchanged, so success and failure share one method.
     */
    @Override
    default void onException(NativeResult result) {
        onReceive(result);
    }
}
