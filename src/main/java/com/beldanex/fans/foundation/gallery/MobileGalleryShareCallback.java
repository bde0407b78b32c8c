/*
 * Passes a share result, together with its NativeResult, to one method.
 */
package com.beldanex.fans.foundation.gallery;

import com.beldanex.fans.framework.NativeExceptionCallback;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.relation.MobileGalleryShareResult;

@FunctionalInterface
public interface MobileGalleryShareCallback extends NativeExceptionCallback {
  void onReceive(NativeResult result, MobileGalleryShareResult shareResult);

  /**
   * Failures arrive at onReceive with a null share result, so implementations must check the
   * NativeResult before reading it.
   */
  @Override
  default void onException(NativeResult result) {
    onReceive(result, null);
  }
}
