/*
 * Handles the bridge logout call by looking up the member service in the shared micro-context and
 * asking it to log out. The reply to the page is sent later from the logout callback, not when
 * handleEvent returns.
 */
package com.beldanex.fans.nebula.jsapi;

import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.beldanex.fans.framework.service.MicroContextFactory;
import com.beldanex.fans.framework.service.MicroServiceType;
import com.beldanex.fans.framework.service.member.MemberService;
import com.beldanex.fans.nebula.EventHandler;
import com.beldanex.fans.pagerouter.PageRouteManager;

public class LogoutHandler implements EventHandler {

    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {

        MemberService memberService = (MemberService) MicroContextFactory.getInstance().findService(MicroServiceType.MEMBER);
        if (memberService == null) {
            throw new RuntimeException();
        }
        // A successful result answers the page with an empty payload and then routes the current
        // activity to the home page. A null result is reported as an unexpected failure. Any other
        // result passes its own code and custom message back to the page.
        memberService.logout((result) -> {
            if(result != null && result.isSuccess()) {
                Helper.setResult(context, "");
                PageRouteManager.goHome(context.getActivity());
            } else if (result == null) {
                Helper.setUnexpectedResult(context);
            } else {
                Helper.setResult(context, result.code, result.customMessage);
            }
        });

        return true;
    }
}
