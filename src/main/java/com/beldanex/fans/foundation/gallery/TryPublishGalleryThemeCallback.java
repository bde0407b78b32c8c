/*
 * Passes a try-publish result, together with its NativeResult, to one method.
 */
package com.beldanex.fans.foundation.gallery;

import com.beldanex.fans.framework.NativeExceptionCallback;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryThemeTryPublishResult;

@FunctionalInterface
public interface TryPublishGalleryThemeCallback extends NativeExceptionCallback {

    void onReceive(
            NativeResult result, MobileGalleryThemeTryPublishResult mobileGalleryThemeTryPublishResult);

    /**
     * Exception results call onReceive with a null try-publish result, so implementations should
     * test the NativeResult before reading the second argument.
     */
    @Override
    default void onException(NativeResult result) {
        onReceive(result, null);
    }
}
