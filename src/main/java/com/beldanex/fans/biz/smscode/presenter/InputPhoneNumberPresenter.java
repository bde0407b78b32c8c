/*
 * Asks the SMS code service to send a verification code for a phone number and business type, and
 * reports the outcome to the attached view. The service's callback is wrapped in a one-shot
 * Observable that emits the single NativeResult and completes. The stream is composed with
 * bindToLifecycle() from the base presenter, and observeOn moves delivery to the Android main
 * thread before the view is touched.
 */
package com.beldanex.fans.biz.smscode.presenter;

import com.beldanex.fans.basic.container.mvp.BasePresenterImpl;
import com.beldanex.fans.biz.smscode.contract.InputPhoneNumberContract;
import com.beldanex.fans.foundation.smscode.SmsCodeAsyncInterface;
import com.beldanex.fans.foundation.smscode.SmsCodeService;
import com.beldanex.fans.framework.NativeResult;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class InputPhoneNumberPresenter extends BasePresenterImpl<InputPhoneNumberContract.View> implements InputPhoneNumberContract.Presenter {
    /**
     * Created lazily on the first requestSmsCode call and reused for every later request.
     */
    private SmsCodeAsyncInterface smsCodeAsyncInterface;

    @Override
    public void requestSmsCode(final String phoneNumber, final String bizType) {
        if (smsCodeAsyncInterface == null) {
            smsCodeAsyncInterface = new SmsCodeService();
        }

        Observable.create(new ObservableOnSubscribe<NativeResult>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<NativeResult> emitter) throws Exception {
                smsCodeAsyncInterface.requestSmsCode(phoneNumber, bizType, (result) -> {
                    emitter.onNext(result);
                    emitter.onComplete();
                });
            }
        }).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<NativeResult>() {
                    @Override
                    public void accept(NativeResult nativeResult) throws Exception {
                        // The view may have been detached by the time the result arrives, and then
                        // the result is dropped. On failure the numeric code is passed as text, so
                        // a code of 12 reaches the view as "12".
                        if (mView != null) {
                            if (nativeResult.isSuccess()) {
                                mView.onRequestSmsCodeSuccess();
                            } else {
                                mView.onRequestSmsCodeFail(String.valueOf(nativeResult.code), nativeResult.customMessage);
                            }
                        }
                    }
                });
    }

}
