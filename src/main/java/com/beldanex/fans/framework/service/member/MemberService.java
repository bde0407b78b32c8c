/*
 * Declares the member account operations: login by OAuth code, by SMS code or through
 * registerAndLoginWithAlipay, logout, keepAlive, user info lookups, setting and verifying the
 * operation password, confirming account unsubscription and loading login history. The void
 * operations each answer through their own callback type. getCurrentUserInfo, getLastUserInfo and
 * isLogin instead return a value directly. registerListener and unregisterListener manage
 * MemberServiceListener instances, whose hooks cover login, logout and unsubscribe confirmation.
 */
package com.beldanex.fans.framework.service.member;

import com.beldanex.fans.framework.NativeResultCallback;
import com.beldanex.fans.framework.service.member.callback.CheckOperationPasswordCallback;
import com.beldanex.fans.framework.service.member.callback.ConfirmUnsubscribeAccountCallback;
import com.beldanex.fans.framework.service.member.callback.FetchUserInfoCallback;
import com.beldanex.fans.framework.service.member.callback.GetUserInfoCallback;
import com.beldanex.fans.framework.service.member.callback.KeepAliveCallback;
import com.beldanex.fans.framework.service.member.callback.LoadLoginHistoryCallback;
import com.beldanex.fans.framework.service.member.callback.LoginCallback;
import com.beldanex.fans.framework.service.member.callback.OAuthLoginCallback;
import com.beldanex.fans.framework.service.member.callback.RegisterAndLoginWithAlipayCallback;
import com.beldanex.fans.framework.service.member.callback.SetOperationPasswordCallback;

public interface MemberService {

    /**
     * Passed to setOperationPassword beside oldPassword; only OLD_PASSWORD_VERIFY names the old
     * password as its check.
     */
    enum SetOperationPasswordScenario {
        OLD_PASSWORD_VERIFY,
        FACE_VERIFY,
        THREE_FACTOR
    }

    void setOperationPassword(String operationPassword, String oldPassword, SetOperationPasswordScenario scenario,
                              SetOperationPasswordCallback setOperationPasswordCallback);

    void getUserInfo(GetUserInfoCallback getUserInfoCallback);

    void registerListener(MemberServiceListener memberServiceListener);

    void unregisterListener(MemberServiceListener memberServiceListener);

    /**
     * Returns a User directly, unlike getUserInfo and fetchUserInfo, which answer through
     * callbacks.
     */
    User getCurrentUserInfo();

    User getLastUserInfo();

    void fetchUserInfo(FetchUserInfoCallback fetchUserInfoCallback);

    void keepAlive(KeepAliveCallback keepAliveCallback);

    void confirmUnsubscribeAccount(String phoneNumber, String token, ConfirmUnsubscribeAccountCallback confirmUnsubscribeAccountCallback);

    void oAuthLogin(String authCode, OAuthLoginCallback oAuthLoginCallback);

    void verifySmsAndLogin(String phoneNumber, String token, String authenticationCode, LoginCallback loginCallback);

    void logout(NativeResultCallback nativeResultCallback);

    void verifyOperationPassword(String operationPassword, CheckOperationPasswordCallback checkOperationPasswordCallback);

    void loadLoginHistory(LoadLoginHistoryCallback loadLoginHistoryCallback);

    boolean isLogin();

    void registerAndLoginWithAlipay(String phoneNumber, String smsCode, String alipayAccountName, String alipayExtParams,
                                    RegisterAndLoginWithAlipayCallback registerAndLoginWithAlipayCallback);
}
