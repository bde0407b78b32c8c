/*
 * Drives the SMS verification screen: sending or resending a code, checking the code the user
 * typed, and registering plus logging in through MemberService. Each action turns one service
 * callback into an Observable that emits one value and completes. It composes that with
 * bindToLifecycle(), switches to the main thread, and calls one success or one failure method on
 * the view. Callbacks that return several values are packed into the small holder classes at the
 * bottom so they travel as a single emission. The SMS service is created once in the constructor
 * and shared by all calls.
 */
package com.beldanex.fans.biz.smscode.presenter;

import android.text.TextUtils;

import com.beldanex.fans.basic.container.mvp.BasePresenterImpl;
import com.beldanex.fans.biz.smscode.contract.SmsInputContract;
import com.beldanex.fans.foundation.smscode.SmsCodeAsyncInterface;
import com.beldanex.fans.foundation.smscode.SmsCodeService;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.MicroContextFactory;
import com.beldanex.fans.framework.service.MicroServiceType;
import com.beldanex.fans.framework.service.member.MemberService;
import com.beldanex.fans.framework.service.member.User;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class SmsInputPresenter extends BasePresenterImpl<SmsInputContract.View> implements SmsInputContract.Presenter {
    /**
     * Assigned only in the constructor, so it is set before any method here runs.
     */
    private SmsCodeAsyncInterface smsCodeAsyncInterface;

    public SmsInputPresenter() {
        smsCodeAsyncInterface = new SmsCodeService();
    }

    @Override
    public void requestSmsCode(final String phoneNumber, final String bizType) {
        // An empty or null phone number never reaches the service. The view is told to block
        // sending instead, and nothing else is reported.
        if (TextUtils.isEmpty(phoneNumber)) {
            if (mView != null) {
                mView.forbidSendSmsCode();
            }
            return;
        }

        Observable.create(new ObservableOnSubscribe<NativeResult>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<NativeResult> emitter) throws Exception {
                // The emitter sends the single result and then completes; if the service never
                // calls back, the subscriber receives nothing.
                smsCodeAsyncInterface.requestSmsCode(phoneNumber, bizType, (result) -> {
                    emitter.onNext(result);
                    emitter.onComplete();
                });
            }
        }).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<NativeResult>() {
                    @Override
                    public void accept(NativeResult result) throws Exception {
                        if (result.isSuccess()) {
                            if (mView != null) {
                                mView.onRequestCodeSuccess();
                            }
                        } else {
                            if (mView != null) {
                                mView.onRequestCodeError(String.valueOf(result.code), result.customMessage);
                            }
                        }
                    }
                });
    }

    @Override
    public void reRequestSmsCode(String phoneNumber, String bizType) {
        // Resending takes the same path as the first request, including the empty-number check.
        requestSmsCode(phoneNumber, bizType);
    }

    @Override
    public void checkSmsCode(final String phoneNumber, final String smsCode, final String bizType) {
        // The verify callback delivers three values (result, token, user), which are bundled into
        // SmsCodeVerifyResult so that one onNext carries them all.
        Observable.create(new ObservableOnSubscribe<SmsCodeVerifyResult>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<SmsCodeVerifyResult> emitter) throws Exception {
                smsCodeAsyncInterface.smsCodeVerify(phoneNumber, smsCode, bizType, (result, token, user) -> {
                    emitter.onNext(new SmsCodeVerifyResult(result, token, user));
                    emitter.onComplete();
                });
            }
        }).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SmsCodeVerifyResult>() {
                    @Override
                    public void accept(SmsCodeVerifyResult smsCodeVerifyResult) throws Exception {
                        // The token and user are passed on only on success. On failure the view
                        // gets just the NativeResult, and the token and user from the callback are
                        // dropped.
                        if (smsCodeVerifyResult.nativeResult.isSuccess()) {
                            if (mView != null) {
                                mView.onSmsCodeCheckSuccess(smsCodeVerifyResult.nativeResult, smsCodeVerifyResult.token, smsCodeVerifyResult.user);
                            }
                        } else {
                            if (mView != null) {
                                mView.onSmsCodeCheckFailed(smsCodeVerifyResult.nativeResult);
                            }
                        }
                    }
                });
    }

    @Override
    public void registerAndLoginWithAlipay(final String token, final String authCode, final String phoneNumber, final String smsCode) {
        Observable.create(new ObservableOnSubscribe<RegisterAndLoginWithAlipayResult>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<RegisterAndLoginWithAlipayResult> emitter) throws Exception {
                // The member service is looked up on every call through MicroContextFactory and
                // cast to MemberService.
                MemberService memberService = (MemberService) MicroContextFactory.getInstance().findService(MicroServiceType.MEMBER);
                if (memberService != null)
                    memberService.registerAndLoginWithAlipay(token, authCode, phoneNumber, smsCode, (nativeResult, user) -> {
                        emitter.onNext(new RegisterAndLoginWithAlipayResult(nativeResult, user));
                        emitter.onComplete();
                    });
                else {
                    // Without a member service the stream completes with no value, so neither view
                    // callback is called.
                    emitter.onComplete();
                }
            }
        }).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RegisterAndLoginWithAlipayResult>() {
                    @Override
                    public void accept(RegisterAndLoginWithAlipayResult registerAndLoginWithAlipayResult) throws Exception {
                        if (registerAndLoginWithAlipayResult.nativeResult.isSuccess()) {
                            mView.onAlipayRegisterAndLoginSuccess(registerAndLoginWithAlipayResult.user);
                        } else {
                            // Failure passes the raw int code here, not the string form used by
                            // the SMS callbacks.
                            mView.onAlipayRegisterAndLoginFail(registerAndLoginWithAlipayResult.nativeResult.code, registerAndLoginWithAlipayResult.nativeResult.customMessage);
                        }
                    }
                });
    }

    /**
     * Carries the two values from the register-and-login callback as one emission; both fields are
     * final and set once.
     */
    private static class RegisterAndLoginWithAlipayResult {
        public final NativeResult nativeResult;
        public final User user;

        public RegisterAndLoginWithAlipayResult(NativeResult nativeResult, User user) {
            this.nativeResult = nativeResult;
            this.user = user;
        }
    }


    /**
     * Carries the verification outcome, token and user from smsCodeVerify together as one
     * emission.
     */
    private static class SmsCodeVerifyResult {
        public final NativeResult nativeResult;
        public final String token;
        public final User user;

        public SmsCodeVerifyResult(NativeResult nativeResult, String token, User user) {
            this.nativeResult = nativeResult;
            this.token = token;
            this.user = user;
        }
    }
}
