/*
 * Passes a thumb result, together with its NativeResult, to one method.
 */
package com.beldanex.fans.foundation.gallery;

import com.beldanex.fans.framework.NativeExceptionCallback;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.relation.MobileThumbResult;

@FunctionalInterface
public interface ThumbCallback extends NativeExceptionCallback {
  void onReceive(NativeResult result, MobileThumbResult thumbResult);

  /**
   * Failures arrive at onReceive with a null thumb result, so implementations should check the
   * NativeResult before using it.
   */
  @Override
  default void onException(NativeResult result) {
    onReceive(result, null);
  }
}
