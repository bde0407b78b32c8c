/*
 * Ties the code-entry view to its presenter. The presenter requests and checks codes, or registers
 * and logs in with tokens. The view receives separate callbacks for code checks, code requests and
 * register-login. The forbid callback makes the view stop the timer and hide the input box.
 */
package com.beldanex.fans.biz.smscode.contract;

import com.beldanex.fans.basic.container.mvp.BasePresenter;
import com.beldanex.fans.basic.container.mvp.BaseView;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.member.User;

public interface SmsInputContract {

  interface Presenter extends BasePresenter<View> {

    void checkSmsCode(String phoneNumber, String smsInput, String scenario);

    void reRequestSmsCode(String phoneNumber, String scenario);

    void requestSmsCode(String phoneNumber, String scenario);

    void registerAndLoginWithAlipay(String registerToken,
        String authToken, String phoneNumber, String code);
  }

  interface View extends BaseView {

    /**
     * The token received here is passed back to the caller under the "token" extra.
     */
    void onSmsCodeCheckSuccess(NativeResult nativeResult, String authToken, User userInfo);

    void onSmsCodeCheckFailed(NativeResult nativeResult);

    void onRequestCodeSuccess();

    void onRequestCodeError(String resultCode, String resultMsg);

    void onAlipayRegisterAndLoginSuccess(User userInfo);

    void onAlipayRegisterAndLoginFail(int errorCode, String resultMsg);

    void forbidSendSmsCode();
  }

}
