/*
 * Static accessors that look up the member service on every call. They return login state and the
 * current user, falling back to false, an empty string or null when the service is unavailable.
 */
package com.beldanex.fans.basic.environment;

import com.beldanex.fans.framework.service.MicroContextFactory;
import com.beldanex.fans.framework.service.MicroServiceType;
import com.beldanex.fans.framework.service.member.MemberService;
import com.beldanex.fans.framework.service.member.User;

public class UserInfoUtils {

    public static boolean isLogin() {
        MemberService memberService = (MemberService) MicroContextFactory.getInstance().findService(MicroServiceType.MEMBER);
        if(memberService!=null) {
            return memberService.isLogin();
        }
        return false;
    }

    /**
     * Returns "" both when no member service is found and when it has no current user.
     */
    public static String getUid() {
        User user = getUserInfo();
        return user == null ? "" : user.getUserIdentifier();
    }

    public static String getUserNickName() {
        User user = getUserInfo();
        return user == null ? "" : user.getNickName();
    }

    /**
     * Null means either no member service or no current user; callers cannot tell these apart.
     */
    public static User getUserInfo() {
        MemberService memberService = (MemberService) MicroContextFactory.getInstance().findService(MicroServiceType.MEMBER);
        if(memberService!=null) {
            return memberService.getCurrentUserInfo();
        }
        return null;
    }
}
