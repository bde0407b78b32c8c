/*
 * Passes a theme detail query result, together with its NativeResult, to one method.
 */
package com.beldanex.fans.foundation.gallery;

import com.beldanex.fans.framework.NativeExceptionCallback;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryThemeDetailQueryResult;

@FunctionalInterface
public interface QueryGalleryThemeByIdCallback extends NativeExceptionCallback {

    void onReceive(
            NativeResult result, MobileGalleryThemeDetailQueryResult mobileGalleryThemeDetailQueryResult);

    /**
     * Exception results call onReceive with a null detail result, so implementations should test
     * the NativeResult before reading the second argument.
     */
    @Override
    default void onException(NativeResult result) {
        onReceive(result, null);
    }
}
