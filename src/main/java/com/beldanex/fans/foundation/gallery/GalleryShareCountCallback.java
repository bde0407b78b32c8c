/*
 * Passes a share-count result, together with its NativeResult, to one method.
 */
package com.beldanex.fans.foundation.gallery;

import com.beldanex.fans.framework.NativeExceptionCallback;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.relation.MobileGalleryShareCountResult;

@FunctionalInterface
public interface GalleryShareCountCallback extends NativeExceptionCallback {
  void onReceive(NativeResult result, MobileGalleryShareCountResult mobileGalleryShareCountResult);

  /**
   * Exception results reach onReceive with a null share-count result, so implementations should
   * check the NativeResult before using it.
   */
  @Override
  default void onException(NativeResult result) {
    onReceive(result, null);
  }
}
