/*
 * Presenter that wraps two callback-based services in RxJava Observables: the SMS code service and
 * the member service's OAuth login. Each Observable emits at most one item, is bound to the
 * presenter lifecycle and is observed on the Android main thread, so the view callbacks run on the
 * UI thread. SMS results map to success or error. OAuth results map to success, registration,
 * account upgrade or failure, depending on the result code and the account's asset flags.
 */
package com.beldanex.fans.biz.login.presenter;

import com.beldanex.fans.basic.container.mvp.BasePresenterImpl;
import com.beldanex.fans.biz.login.contract.LoginContract;
import com.beldanex.fans.foundation.smscode.SmsCodeAsyncInterface;
import com.beldanex.fans.foundation.smscode.SmsCodeService;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.MicroContextFactory;
import com.beldanex.fans.framework.service.MicroServiceType;
import com.beldanex.fans.framework.service.member.MemberService;
import com.beldanex.fans.framework.service.member.User;
import com.beldanex.fans.framework.service.network.facade.scope.user.model.AssetStatusModel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class LoginPresenter extends BasePresenterImpl<LoginContract.View> implements LoginContract.Presenter {
    /**
     * Created on the first requestSmsCode call and reused for later requests.
     */
    private SmsCodeAsyncInterface smsCodeAsyncInterface;
    @Override
    public void requestSmsCode(String phoneNumber, String bizType) {
        if (smsCodeAsyncInterface == null) {
            smsCodeAsyncInterface = new SmsCodeService();
        }
        if (mView != null) {
            mView.showLoading();
        }
        // The service callback emits one result and then completes, which turns the callback into
        // a single-item stream.
        Observable.create(new ObservableOnSubscribe<NativeResult>() {
            @Override
            public void subscribe(ObservableEmitter<NativeResult> emitter) throws Exception {
                smsCodeAsyncInterface.requestSmsCode(phoneNumber, bizType, result -> {
                    emitter.onNext(result);
                    emitter.onComplete();
                });
            }
        }).compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<NativeResult>() {
                    @Override
                    public void accept(NativeResult result) throws Exception {
                        // Loading is hidden before the outcome is dispatched; if the view is gone,
                        // nothing happens.
                        if (mView != null) {
                            mView.hideLoading();
                            if (result.isSuccess()) {
                                mView.onRequestCodeSuccess(phoneNumber);
                            } else {
                                // The numeric result code is passed to the view as a string.
                                mView.onRequestCodeError(String.valueOf(result.code), result.customMessage);
                            }
                        }
                    }
                });
    }

    @Override
    public void oauthLogin(String authCode) {
        Observable.<OauthLoginResult>create(new ObservableOnSubscribe<OauthLoginResult>() {
            @Override
            public void subscribe(ObservableEmitter<OauthLoginResult> emitter) throws Exception {
                MemberService memberService = (MemberService) MicroContextFactory.getInstance().findService(MicroServiceType.MEMBER);
                if (memberService != null) {
                    // The callback's four values are packed into one OauthLoginResult, with the
                    // third value kept as assetStatusModel.
                    memberService.oAuthLogin(authCode, (result, registerToken, profilePrecheckResultModel, user) -> {
                          emitter.onNext(new OauthLoginResult(result, registerToken, profilePrecheckResultModel, user));
                          emitter.onComplete();
                    });
                }
                else {
                    // With no member service, the stream completes without emitting, so the
                    // subscriber makes no view call at all.
                    emitter.onComplete();
                }
            }
        }).compose(this.bindToLifecycle())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<OauthLoginResult>() {
            @Override
            public void accept(OauthLoginResult oauthLoginResult){
                if (oauthLoginResult.nativeResult.isSuccess()) {
                    // 登录成功
                    mView.onAlipayLoginSuccess(oauthLoginResult.user);
                    return;
                }

                // For this code, the asset flags choose between registering and upgrading. For
                // example, hasSendingStatus true with the other two flags false leads to the
                // upgrade path. Any other non-success code falls through to onAlipayLoginFail.
                if (oauthLoginResult.nativeResult.code == 10301) {
                    // 登录成功实际用户未完成注册，需要用户完成资料填写完成注册
                    if (!needQAccountUpgrade(oauthLoginResult.assetStatusModel)) {
                        // 无资产的 Q 账号，需要走注册流程
                        mView.onAlipayLoginNeedRegister(oauthLoginResult.registerToken, authCode);
                        return;
                    } else {
                        // 有资产的 Q 账号，需要走升级流程
                        mView.onNeedQAccountUpgrade(oauthLoginResult.registerToken, authCode, oauthLoginResult.assetStatusModel);
                        return;
                    }

                }

                // 登录失败
                mView.onAlipayLoginFail(oauthLoginResult.nativeResult.code, oauthLoginResult.nativeResult.customMessage);
            }
        });
    }



    /**
     * True if any of the three flags is set; only when all three are false does the caller take
     * the registration path.
     */
    private boolean needQAccountUpgrade(AssetStatusModel assetStatusModel) {
        return assetStatusModel.hasAsset
                || assetStatusModel.hasDeliveringAsset
                || assetStatusModel.hasSendingStatus;
    }

    /**
     * Immutable holder that lets the four callback values travel as a single onNext item.
     */
    private static class OauthLoginResult {
        public final NativeResult nativeResult;
        public final String registerToken;
        public final AssetStatusModel assetStatusModel;
        public final User user;

        public OauthLoginResult(NativeResult nativeResult, String registerToken, AssetStatusModel assetStatusModel, User user) {
            this.nativeResult = nativeResult;
            this.registerToken = registerToken;
            this.assetStatusModel = assetStatusModel;
            this.user = user;
        }
    }
}
