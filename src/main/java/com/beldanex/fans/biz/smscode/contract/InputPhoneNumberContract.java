/*
 * Ties the phone-entry view to its presenter: the view asks for a code by number and scenario, and
 * is told of success or failure.
 */
package com.beldanex.fans.biz.smscode.contract;

import com.beldanex.fans.basic.container.mvp.BasePresenter;
import com.beldanex.fans.basic.container.mvp.BaseView;

public interface InputPhoneNumberContract {
  interface Presenter extends BasePresenter<View> {
    void requestSmsCode(String phoneNumber, String scenario);
  }

  interface View extends BaseView {
    void onRequestSmsCodeSuccess();

    void onRequestSmsCodeFail(String resultCode, String resultMsg);
  }
}
