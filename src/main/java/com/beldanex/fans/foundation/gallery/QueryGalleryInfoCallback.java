/*
 * Passes a gallery query result, together with its NativeResult, to one method.
 */
package com.beldanex.fans.foundation.gallery;

import com.beldanex.fans.framework.NativeExceptionCallback;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryQueryResult;

@FunctionalInterface
public interface QueryGalleryInfoCallback extends NativeExceptionCallback {

    void onReceive(NativeResult result, MobileGalleryQueryResult mobileGalleryQueryResult);

    /**
     * Failures arrive at onReceive with a null gallery result, so implementations must check the
     * NativeResult before reading the payload.
     */
    @Override
    default void onException(NativeResult result) {
        onReceive(result, null);
    }
}
