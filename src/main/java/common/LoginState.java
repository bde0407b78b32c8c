package common;

import com.beldanex.fans.foundation.member.DefaultMemberService;
import com.beldanex.fans.framework.service.member.User;

/**
 * The login state of this device's member session, as the member service holds it.
 */
public class LoginState {

    public static boolean isLogin() {
        return DefaultMemberService.getInstance().isLogin();
    }

    /**
     * The logged-in user, or null when nobody is logged in.
     */
    public static User getCurrentUser() {
        return DefaultMemberService.getInstance().getCurrentUserInfo();
    }
}
