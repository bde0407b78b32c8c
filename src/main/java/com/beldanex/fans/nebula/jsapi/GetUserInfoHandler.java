package com.beldanex.fans.nebula.jsapi;

import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.beldanex.fans.framework.service.MicroContextFactory;
import com.beldanex.fans.framework.service.MicroServiceType;
import com.beldanex.fans.framework.service.member.MemberService;
import com.beldanex.fans.nebula.EventHandler;

/**
 * Answers the page with the locally kept user (the newest login), without asking the server;
 * fetchUserInfo is the one that asks. No user answers the unexpected result.
 */
public class GetUserInfoHandler implements EventHandler {

    @Override
    public boolean handleEvent(H5Event h5Event, H5BridgeContext h5BridgeContext) {
        MemberService memberService = (MemberService) MicroContextFactory.getInstance().findService(
            MicroServiceType.MEMBER);
        if (memberService == null) {
            throw new RuntimeException();
        }
        memberService.getUserInfo(user -> {
            if (user != null) {
                Helper.setResult(h5BridgeContext, user.getJsonObject());
            } else {
                Helper.setUnexpectedResult(h5BridgeContext);
            }
        });
        return true;
    }
}
