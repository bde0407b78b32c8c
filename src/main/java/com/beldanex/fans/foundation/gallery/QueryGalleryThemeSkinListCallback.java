/*
 * Passes a theme skin query result, together with its NativeResult, to one method.
 */
package com.beldanex.fans.foundation.gallery;

import com.beldanex.fans.framework.NativeExceptionCallback;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryThemeSkinQueryResult;

@FunctionalInterface
public interface QueryGalleryThemeSkinListCallback extends NativeExceptionCallback {

    void onReceive(
            NativeResult result, MobileGalleryThemeSkinQueryResult mobileGalleryThemeSkinQueryResult);

    /**
     * Exception results call onReceive with a null skin result, so implementations should test the
     * NativeResult before reading the second argument.
     */
    @Override
    default void onException(NativeResult result) {
        onReceive(result, null);
    }
}
