/*
 * Drives the operation-password screen: it checks the current password and sets a new one through
 * the member service, which answers by callback. Each request shows the view's loading state and
 * wraps the callback in an Observable that emits once and completes. That Observable is bound to
 * the presenter lifecycle and moved to the main thread before success or failure is reported to
 * the view. A successful check hands the view a token, and the three setters differ only in the
 * verification scenario and in what they pass as the second credential. Both requests return
 * silently when no view is attached.
 */
package com.beldanex.fans.biz.settings.presenter;

import com.beldanex.fans.basic.container.mvp.BasePresenterImpl;
import com.beldanex.fans.biz.settings.contract.OperationPasswordContract;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.MicroContextFactory;
import com.beldanex.fans.framework.service.MicroServiceType;
import com.beldanex.fans.framework.service.member.MemberService;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class OperationPasswordPresenter extends BasePresenterImpl<OperationPasswordContract.View> implements OperationPasswordContract.Presenter {

    /**
     * Looked up once in the constructor from the micro-service registry and cast; both requests
     * use it.
     */
    private MemberService                 memberService;
    public OperationPasswordPresenter() {
        memberService = (MemberService) MicroContextFactory.getInstance().findService(MicroServiceType.MEMBER);
    }


    @Override
    public void checkCurrentOperationPassword(String operationPassword) {
        if (mView == null) {
            return;
        }
        mView.showLoading();
        // No subscribeOn is applied, so the verify call starts on the caller's thread; observeOn
        // only moves the result handling to the main thread.
        Observable.<VerifyOperationCodeResult>create(e -> {
            memberService.verifyOperationPassword(operationPassword, (result, token) -> {
                // The callback yields two values, so they are paired in one object to travel as a
                // single emission.
                e.onNext(new VerifyOperationCodeResult(result, token));
                e.onComplete();
            });
        }).compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<VerifyOperationCodeResult>) result -> {
                    if (result.nativeResult.isSuccess()) {
                        mView.checkCurrentOperationPasswordSuccess(result.token);
                    } else {
                        // On failure the native error code and custom message go to the view
                        // unchanged.
                        mView.checkCurrentOperationPasswordFailed(result.nativeResult.code, result.nativeResult.customMessage);
                    }
                });
    }

    @Override
    public void setOperationPasswordAuthByFace(String operationPassword, String token) {
        setOperationPassword(operationPassword, token, MemberService.SetOperationPasswordScenario.FACE_VERIFY);
    }

    @Override
    public void setOperationCodeAuthByOldPassword(String operationPassword, String oldOperationPassword) {
        // Here the old password goes in the same parameter that the other two setters use for a
        // token, paired with the OLD_PASSWORD_VERIFY scenario.
        setOperationPassword(operationPassword, oldOperationPassword, MemberService.SetOperationPasswordScenario.OLD_PASSWORD_VERIFY);
    }

    @Override
    public void setOperationPasswordAuthByThreeFactor(String operationPassword, String token) {
        setOperationPassword(operationPassword, token, MemberService.SetOperationPasswordScenario.THREE_FACTOR);
    }

    /**
     * Shared body of the three public setters: scenario picks the verification mode and token
     * carries the matching credential; the NativeResult's isSuccess decides which view callback
     * runs.
     */
    private void setOperationPassword(String operationPassword, String token, MemberService.SetOperationPasswordScenario scenario) {
        if (mView == null) {
            return;
        }
        mView.showLoading();
        Observable.<NativeResult>create(e -> {
            memberService.setOperationPassword(operationPassword, token, scenario, result -> {
                e.onNext(result);
                e.onComplete();
            });
        }).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<NativeResult>) result -> {
                    if (result.isSuccess()) {
                        mView.setOperationPasswordSuccess();
                    } else {
                        mView.setOperationPasswordFailed(result.code, result.customMessage);
                    }
                });
    }

    /**
     * Immutable pair of the verify result and its token, private to this presenter.
     */
    private class VerifyOperationCodeResult {
        public final NativeResult nativeResult;
        public final String       token;

        public VerifyOperationCodeResult(NativeResult nativeResult, String token) {
            this.nativeResult = nativeResult;
            this.token = token;
        }

        @Override
        public String toString() {
            return "VerifyOperationCodeResult{" +
                    "nativeResult=" + nativeResult +
                    ", token='" + token + '\'' +
                    '}';
        }
    }
}
