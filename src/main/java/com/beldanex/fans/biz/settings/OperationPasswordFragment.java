/*
 * Runs a multi-step digit-code screen for setting or changing an operation password. The scenario
 * comes from the fragment arguments and picks the first step: entering the current password, or
 * entering a new one. Each finished code reaches the checkDigitCode listener, which either sends
 * it to the presenter or moves to the next step after a short delay; presenter callbacks then
 * advance, reset the input or finish the activity. A face-verification button can switch to a
 * face-verified modify flow and store the token it returns, and that token goes with the final set
 * request. Back presses walk the steps in reverse and finish the activity from the first step.
 */
package com.beldanex.fans.biz.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.container.mvp.BaseMvpFragment;
import com.beldanex.fans.biz.settings.contract.OperationPasswordContract;
import com.beldanex.fans.biz.settings.presenter.OperationPasswordPresenter;
import com.beldanex.fans.foundation.logger.LogManager;
import com.beldanex.fans.foundation.logger.Logger;
import com.beldanex.fans.foundation.logger.SpmManager;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.MicroContextFactory;
import com.beldanex.fans.framework.service.MicroServiceType;
import com.beldanex.fans.framework.service.face.FaceService;
import com.beldanex.fans.uiwidget.DigitCodeCheckListener;
import com.beldanex.fans.uiwidget.DigitCodeInputBox;
import com.beldanex.fans.util.FansToastUtil;
import com.beldanex.fans.util.InputUtil;
import com.beldanex.kui.ProgressDialog;

public class OperationPasswordFragment extends BaseMvpFragment<OperationPasswordContract.View, OperationPasswordContract.Presenter> implements OperationPasswordContract.View {
    /**
     * The scenario argument must be the exact name of an OperationPasswordScenario constant,
     * because onParseArguments passes it to valueOf, which throws on an unknown or null name.
     */
    public static final String SCENARIO_PARAMETER_KEY = "scenario";

    /**
     * Starts as the argument value and is replaced after face verification or a successful
     * old-password check; it is sent with the final set request.
     */
    public static final String TOKEN_PARAMETER_KEY = "token";
    private static final Logger logger = LogManager.getLogger(OperationPasswordFragment.class);
    /**
     * Delay in milliseconds before goForward or goBackward runs after a code is entered in
     * checkDigitCode.
     */
    private static final int DELAY_MILLI_SEC = 100;

    private OperationPasswordScenario scenario;
    private ProgressDialog progressDialog;

    /**
     * The first entry of the new password, compared with the confirmation entry;
     * go2InputNewOperationPassword resets it to null, so a value from an earlier attempt can never
     * match.
     */
    private String userNewOperationPassword;
    private DigitCodeInputBox operationPasswordInputBox;
    /**
     * The current step; onParseArguments resets it from the scenario and each go2 method sets it
     * again.
     */
    private ProgressState currentProgress = ProgressState.INPUT_OLD_PASSWORD;
    private TextView userTitle;
    private View forgetOperationPassword;

    private View realPersonVerify;

    private FaceService faceService;

    private String token;

    public enum OperationPasswordScenario{
        SET_PASSWORD_WITH_THREE_FACTOR,
        SET_PASSWORD_WITH_FACE_VERIFY,
        MODIFY_PASSWORD_WITH_OLD_ONE,
        MODIFY_PASSWORD_WITH_FACE_VERIFY
    }

    /**
     * The steps in forward order; goForward moves one step ahead and the goBackward helpers move
     * one step back.
     */
    private enum ProgressState{
        INPUT_OLD_PASSWORD,
        INPUT_NEW_PASSWORD,
        INPUT_NEW_PASSWORD_AGAIN
    }

    /**
     * initView and initEvent must run before the switch, because the go2 methods write to
     * userTitle, forgetOperationPassword and the input box.
     */
    @Override
    public void onViewInflated(View view, Bundle savedInstanceState) {
        initView(view);
        initEvent();
        switch (scenario){
            case MODIFY_PASSWORD_WITH_OLD_ONE:
                requireActivity().setTitle(R.string.setting_modify_operation_password_title);
                go2InputOldOperationPassword();
                break;
            case SET_PASSWORD_WITH_FACE_VERIFY:
            case SET_PASSWORD_WITH_THREE_FACTOR:
                requireActivity().setTitle(R.string.setting_set_new_operation_password_title);
                go2InputNewOperationPassword();
                break;
            default:
                logger.error("Unknown scenario: " + scenario);
        }
    }

    /**
     * Always returns true, so the back press is consumed and goBackward alone decides whether to
     * finish the activity.
     */
    @Override
    public boolean onBackPressed() {
        goBackward();
        return true;
    }

    @Override
    public void onParseArguments(Bundle arguments) {
        super.onParseArguments(arguments);
        if (arguments != null) {
            scenario =  OperationPasswordScenario.valueOf(arguments.getString(SCENARIO_PARAMETER_KEY));
            switch (scenario) {
                case MODIFY_PASSWORD_WITH_OLD_ONE:
                    SpmManager.expose(this, "a2811.b35316.c90202");
                    currentProgress = ProgressState.INPUT_OLD_PASSWORD;
                    break;
                case SET_PASSWORD_WITH_THREE_FACTOR:
                case SET_PASSWORD_WITH_FACE_VERIFY:
                    currentProgress = ProgressState.INPUT_NEW_PASSWORD;
                    break;
                default:
                    logger.error("Unknown scenario: " + scenario);
                    break;
            }
            token = arguments.getString(TOKEN_PARAMETER_KEY);
        }
    }

    /**
     * If the input box is visible, the soft keyboard is shown for it 300 ms later through
     * postDelayed.
     */
    protected void initView(View view) {
        operationPasswordInputBox = (DigitCodeInputBox) view.findViewById(R.id.operator_code);
        userTitle = (TextView) view.findViewById(R.id.operator_change_tip);
        forgetOperationPassword = view.findViewById(R.id.operator_forget_tip);
        realPersonVerify = view.findViewById(R.id.operator_check_user);
        progressDialog = new ProgressDialog(requireActivity());
        if (operationPasswordInputBox != null && operationPasswordInputBox.getVisibility() == View.VISIBLE) {
            operationPasswordInputBox.postDelayed(() -> {
                InputUtil.showInputInView(operationPasswordInputBox);
            }, 300);
        }

    }

    protected void initEvent() {
        faceService = (FaceService) MicroContextFactory.getInstance().findService(MicroServiceType.FACE);
        // The button is made unclickable until the verification callback returns, so repeated taps
        // cannot start a second verification while one is running.
        realPersonVerify.setOnClickListener(v -> {
            SpmManager.click(this, "a2811.b35315.c90200.d186842");
            realPersonVerify.setClickable(false);
            faceService.fetchZimIdAndVerify(getContext(), "setOperationPassword", (nativeResult, response, token) -> {
                if (response != null) {
                    // Response code 1000 counts as success and stores the callback's token; any
                    // other code is turned into a NativeResult by buildZimResponseResult, and a
                    // null response falls back to the NativeResult passed in.
                    if (response.code == 1000) {
                        this.token = token;
                        realPersonVerifySuccess();
                    } else {
                        NativeResult nativeResult1 = NativeResult.buildZimResponseResult(response);
                        realPersonVerifyFailed(nativeResult1.code, nativeResult1.customMessage);
                    }
                } else {
                    realPersonVerifyFailed(nativeResult.code, nativeResult.customMessage);
                }
                realPersonVerify.setClickable(true);
            });
        });
        operationPasswordInputBox.setBizCheckListener(new DigitCodeCheckListener() {
            @Override
            public void checkDigitCode(String code) {
                // The keyboard is hidden on every entry before the current step decides what to do
                // with the code.
                InputUtil.hideInputView(getActivity());
                switch (currentProgress) {
                    case INPUT_OLD_PASSWORD:
                        mPresenter.checkCurrentOperationPassword(code);
                        break;
                    case INPUT_NEW_PASSWORD:
                        SpmManager.expose(OperationPasswordFragment.this, "a2811.b35316.c90201.d186843");
                        userNewOperationPassword = code;
                        // For example, entering 123456 here stores it, and 100 ms later goForward
                        // moves to the confirmation step with an empty box.
                        mContentView.postDelayed(OperationPasswordFragment.this::goForward, DELAY_MILLI_SEC);
                        break;
                    case INPUT_NEW_PASSWORD_AGAIN:
                        // A matching confirmation is submitted through the presenter call that
                        // fits the scenario, always together with the current token.
                        if (userNewOperationPassword != null && userNewOperationPassword.equals(code)) {
                            switch (scenario) {
                                case SET_PASSWORD_WITH_THREE_FACTOR:
                                    mPresenter.setOperationPasswordAuthByThreeFactor(code, token);
                                    break;
                                case SET_PASSWORD_WITH_FACE_VERIFY:
                                case MODIFY_PASSWORD_WITH_FACE_VERIFY:
                                    mPresenter.setOperationPasswordAuthByFace(code, token);
                                    break;
                                case MODIFY_PASSWORD_WITH_OLD_ONE:
                                    mPresenter.setOperationCodeAuthByOldPassword(code, token);
                                    break;
                                default:
                                    logger.error("Unknown OperationPasswordScenario: " + scenario);
                            }
                        } else {
                            SpmManager.expose(OperationPasswordFragment.this, "a2811.b35316.c90202.d187509");
                            FansToastUtil.showBizFailed(getResources().getString(R.string.operator_input_again_error));
                            // On a mismatch, goBackward returns to the new-password step, which
                            // clears both the box and the stored first entry.
                            mContentView.postDelayed(OperationPasswordFragment.this::goBackward, DELAY_MILLI_SEC);
                        }
                        break;
                }
            }
        });
    }

    @Override
    public OperationPasswordContract.Presenter onCreatePresenter() {
        return new OperationPasswordPresenter();
    }

    @Override
    public OperationPasswordContract.View getBaseView() {
        return this;
    }

    /**
     * Called by goForward and by the failure callbacks, so any open progress dialog is dismissed
     * before the screen changes.
     */
    public void hideLoading() {
        progressDialog.dismiss();
    }

    @Override
    public void showLoading() {
        progressDialog.show();
    }

    @Override
    public void realPersonVerifySuccess() {
        // Switching the scenario makes the final submit use setOperationPasswordAuthByFace and
        // makes back presses follow the modify path; from the old-password step, goForward then
        // opens new-password entry.
        scenario = OperationPasswordScenario.MODIFY_PASSWORD_WITH_FACE_VERIFY;
        goForward();
    }

    @Override
    public void realPersonVerifyFailed(int erroCode, String errorMsg) {
        // Code 1003 shows no toast; every other code shows errorMsg.
        if (erroCode != 1003) {
            FansToastUtil.showBizFailed(errorMsg);
        }
    }

    @Override
    public void checkCurrentOperationPasswordSuccess(String temporaryToken) {
        SpmManager.expose(this, "a2811.b35315.c90200.d186841");
        // The temporary token replaces any earlier token, and setting MODIFY_PASSWORD_WITH_OLD_ONE
        // makes the final submit use setOperationCodeAuthByOldPassword even if face verification
        // had switched the scenario before.
        token = temporaryToken;
        scenario = OperationPasswordScenario.MODIFY_PASSWORD_WITH_OLD_ONE;
        goForward();
    }

    @Override
    public void checkCurrentOperationPasswordFailed(int code, String message) {
        SpmManager.expose(this, "a2811.b35315.c90200.d187510");
        hideLoading();
        // The screen stays on the old-password step with the box cleared, so the user can try
        // again at once.
        operationPasswordInputBox.cleanCode(true);
        FansToastUtil.showBizFailed(message);
    }

    @Override
    public void setOperationPasswordSuccess() {
        SpmManager.expose(this, "a2811.b35316.c90202.d186844");
        FansToastUtil.showBizSuccess(getResources().getString(R.string.set_operation_code_success_tips));
        hideLoading();
        // Success closes the whole activity, not only this fragment.
        requireActivity().finish();
    }

    @Override
    public void setOperationPasswordFailed(int code, String message) {
        SpmManager.click(this, "a2811.b35316.c90202.d187509");
        // The screen stays on the confirmation step and the entered code is not cleared.
        hideLoading();
        FansToastUtil.showBizFailed(message);
    }

    @Override
    public Activity getContainer() {
        return getActivity();
    }

    private void go2InputOldOperationPassword() {
        SpmManager.click(this, "a2811.b35315.c90200.d186841");
        SpmManager.expose(this, "a2811.b35315.c90200.d186842");
        currentProgress = ProgressState.INPUT_OLD_PASSWORD;
        userTitle.setText(R.string.operator_input_current_code);
        // The forgot-password link is visible only on this step; both new-password steps hide it.
        forgetOperationPassword.setVisibility(View.VISIBLE);
        operationPasswordInputBox.cleanCode(true);
    }

    private void go2InputNewOperationPassword() {
        SpmManager.expose(this, "a2811.b35316.c90201");
        currentProgress = ProgressState.INPUT_NEW_PASSWORD;
        userTitle.setText(R.string.operator_input_new_code);
        forgetOperationPassword.setVisibility(View.GONE);
        // Only this step clears userNewOperationPassword and explicitly reopens the keyboard.
        userNewOperationPassword = null;
        operationPasswordInputBox.cleanCode(true);
        InputUtil.showInputInView(operationPasswordInputBox);
    }

    private void go2InputNewOperationPasswordAgain() {
        SpmManager.expose(this, "a2811.b35316.c90202");
        currentProgress = ProgressState.INPUT_NEW_PASSWORD_AGAIN;
        userTitle.setText(R.string.operator_input_new_code_again);
        forgetOperationPassword.setVisibility(View.GONE);
        // userNewOperationPassword is kept here, because checkDigitCode compares the confirmation
        // entry against it.
        operationPasswordInputBox.cleanCode(true);
    }

    /**
     * Advances only from the old-password or new-password step; from the confirmation step it only
     * dismisses loading.
     */
    private void goForward() {
        hideLoading();
        switch (this.currentProgress) {
            case INPUT_OLD_PASSWORD:
                go2InputNewOperationPassword();
                break;
            case INPUT_NEW_PASSWORD:
                go2InputNewOperationPasswordAgain();
                break;
            default:
                break;
        }
    }

    /**
     * Set scenarios have no old-password step, so they finish from the new-password step; modify
     * scenarios go back through the old-password step first.
     */
    private void goBackward() {
        switch (scenario) {
            case SET_PASSWORD_WITH_THREE_FACTOR:
            case SET_PASSWORD_WITH_FACE_VERIFY:
                goBackwardWhileSetNewPassword();
                break;
            case MODIFY_PASSWORD_WITH_OLD_ONE:
            case MODIFY_PASSWORD_WITH_FACE_VERIFY:
                gotBackwardWhileModifyPassword();
                break;
            default:
                logger.error("goBackward, unsupported scenario: " + scenario);
        }
    }

    private void goBackwardWhileSetNewPassword(){
        switch (currentProgress) {
            case INPUT_NEW_PASSWORD:
                requireActivity().finish();
                break;
            case INPUT_NEW_PASSWORD_AGAIN:
                go2InputNewOperationPassword();
                break;
            default:
                // INPUT_OLD_PASSWORD is not expected in a set scenario, so it is only logged.
                logger.error("goBackwardWhileSetNewPassword, unsupported progress: " + currentProgress);
        }
    }

    private void gotBackwardWhileModifyPassword() {
        switch (currentProgress) {
            case INPUT_OLD_PASSWORD:
                // Back from the first modify step leaves the flow by finishing the activity.
                requireActivity().finish();
                break;
            case INPUT_NEW_PASSWORD:
                go2InputOldOperationPassword();
                break;
            case INPUT_NEW_PASSWORD_AGAIN:
                go2InputNewOperationPassword();
                break;
            default:
                logger.error("gotBackwardWhileModifyPassword, unsupported progress: " + currentProgress);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.setting_operator_password_modify;
    }
}
