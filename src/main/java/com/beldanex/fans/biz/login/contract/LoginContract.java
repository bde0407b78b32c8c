/*
 * Declares the MVP contract for the login pages: the presenter takes an SMS code request or an
 * OAuth auth code, and the view receives each outcome through one callback, including the
 * account-upgrade, pending-asset and phone-binding branches that an OAuth login can take.
 */
package com.beldanex.fans.biz.login.contract;

import com.beldanex.fans.basic.container.mvp.BasePresenter;
import com.beldanex.fans.basic.container.mvp.BaseView;
import com.beldanex.fans.framework.service.member.User;
import com.beldanex.fans.framework.service.network.facade.scope.user.model.AssetStatusModel;

public interface LoginContract {
    interface Presenter extends BasePresenter<View> {
        void requestSmsCode(String phoneNumber, String sceneId);
        /**
         * In AlipayLoginFragment, the code passed here is the one that the OAuth step delivered to
         * onAlipayAuthSuccess.
         */
        void oauthLogin(String authCode);
    }

    interface View extends BaseView {
        void onAlipayAuthSuccess(String code);
        void onAlipayAuthFail(String describe);
        void onRequestCodeSuccess(String phoneNumber);
        void onRequestCodeError(String code, String describe);
        //需要升级亲情账号
        void onNeedQAccountUpgrade(String authToken, String authCode, AssetStatusModel assetStatusModel);
        //授权登录时，存在转账中的资产
        void onHasSendingAssetWhileAlipayAuth(String authToken, String authCode);
        void forbidSendSmsLogin();
        void autoFillPhoneNumber(String phoneNumber);
        void onAlipayLoginSuccess(User loginUser);
        void onAlipayLoginFail(int code, String describe);
        /**
         * 登陆后需要绑定手机号码
         */
        void onAlipayLoginNeedRegister(String authToken, String keyForLoginInfo);
        void showLoading();
        void hideLoading();
    }
}
