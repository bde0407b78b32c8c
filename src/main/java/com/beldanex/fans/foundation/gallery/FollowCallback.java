/*
 * Passes a follow result, together with its NativeResult, to a single method.
 */
package com.beldanex.fans.foundation.gallery;

import com.beldanex.fans.framework.NativeExceptionCallback;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.relation.MobileFollowResult;

@FunctionalInterface
public interface FollowCallback extends NativeExceptionCallback {

  void onReceive(NativeResult result, MobileFollowResult followResult);

  /**
   * Failures arrive at onReceive with a null follow result, so the second argument must be
   * null-checked.
   */
  @Override
  default void onException(NativeResult result) {
    onReceive(result, null);
  }
}
