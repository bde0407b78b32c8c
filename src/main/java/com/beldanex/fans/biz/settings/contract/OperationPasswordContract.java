/*
 * Declares the MVP contract for the operation-password screens. The presenter checks the current
 * password, changes it with a token and new password, or sets it through face or three-factor
 * identity. The view gets paired success and failed callbacks, and each failed callback carries an
 * error code and a message.
 */
package com.beldanex.fans.biz.settings.contract;

import android.app.Activity;

import com.beldanex.fans.basic.container.mvp.BasePresenter;
import com.beldanex.fans.basic.container.mvp.BaseView;

public interface OperationPasswordContract {

    interface View extends BaseView {
        void showLoading();
        Activity getContainer();

        void setOperationPasswordSuccess();
        void setOperationPasswordFailed(int errorCode, String message);

        /**
         * The success callback carries a token string; the change and face-based set methods each
         * take a token as their first argument.
         */
        void checkCurrentOperationPasswordSuccess(String token);
        void checkCurrentOperationPasswordFailed(int errorCode, String message);

        void realPersonVerifySuccess();
        void realPersonVerifyFailed(int errorCode, String message);
    }

    interface Presenter extends BasePresenter<OperationPasswordContract.View> {

        // 检验当前操作密码
        void checkCurrentOperationPassword(String token);

        // 修改操作密码
        void setOperationCodeAuthByOldPassword(String token, String newPassword);

        // 设置操作密码
        void setOperationPasswordAuthByFace(String token, String newPassword);

        void setOperationPasswordAuthByThreeFactor(String idCard, String realName);
    }
}
