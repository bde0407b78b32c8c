/*
 * Passes an AR gallery theme query result, together with its NativeResult, to one method.
 */
package com.beldanex.fans.foundation.gallery;

import com.beldanex.fans.framework.NativeExceptionCallback;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileArGalleryThemeQueryResult;

@FunctionalInterface
public interface QueryArGalleryThemeByIdCallback extends NativeExceptionCallback {

    void onReceive(
            NativeResult result, MobileArGalleryThemeQueryResult mobileArGalleryThemeQueryResult);

    /**
     * Exception results call onReceive with a null query result, so implementations should check
     * the NativeResult before using the payload.
     */
    @Override
    default void onException(NativeResult result) {
        onReceive(result, null);
    }
}
