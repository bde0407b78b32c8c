/*
 * Answers a bridge call with the current user's profile JSON, or with the member service's error
 * code and message. The reply is sent from the fetchUserInfo callback, not before handleEvent
 * returns.
 */
package com.beldanex.fans.nebula.jsapi;

import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.MicroContextFactory;
import com.beldanex.fans.framework.service.MicroServiceType;
import com.beldanex.fans.framework.service.member.MemberService;
import com.beldanex.fans.framework.service.member.User;
import com.beldanex.fans.nebula.EventHandler;

public class FetchUserInfoHandler implements EventHandler {

  @Override
  public boolean handleEvent(H5Event h5Event, H5BridgeContext h5BridgeContext) {
    MemberService memberService = (MemberService) MicroContextFactory.getInstance().findService(
      MicroServiceType.MEMBER);
    // With no member service registered, this throws instead of sending a bridge reply.
    if (memberService == null) {
      throw new RuntimeException();
    }
    memberService.fetchUserInfo((NativeResult nativeResult, User user) -> {
      if (nativeResult.isSuccess()) {
        Helper.setResult(h5BridgeContext, user.getJsonObject());
      } else {
        Helper.setResult(h5BridgeContext, nativeResult.code, nativeResult.customMessage);
      }
    });
    // Returns true at once, because the result is delivered later by the callback.
    return true;
  }

}
