/*
 * Passes a recommendation result, together with its NativeResult, to one method.
 */
package com.beldanex.fans.foundation.gallery;

import com.beldanex.fans.framework.NativeExceptionCallback;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryThemeRecommendResult;

@FunctionalInterface
public interface ExploreCallback extends NativeExceptionCallback {
  void onReceive(NativeResult result, MobileGalleryThemeRecommendResult recommendResult);

  /**
   * Failures reach onReceive with a null recommendation result, so implementations must null-check
   * the second argument.
   */
  @Override
  default void onException(NativeResult result) {
    onReceive(result, null);
  }
}
