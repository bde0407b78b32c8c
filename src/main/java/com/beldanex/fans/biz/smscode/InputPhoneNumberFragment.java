/*
 * Phone-entry step of a verification flow. It reads an auth code and register token from its
 * arguments, then enables the send trigger only while the input box reports a valid number. A tap
 * asks the presenter to request an SMS code under a fixed scenario string. On success it launches
 * the SMS input screen with the phone number, scenario, auth code and token. When that screen
 * returns RESULT_OK, the result is passed through to the host activity, which then closes.
 */
package com.beldanex.fans.biz.smscode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResult;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.container.mvp.BaseMvpFragment;
import com.beldanex.fans.biz.smscode.contract.InputPhoneNumberContract;
import com.beldanex.fans.biz.smscode.presenter.InputPhoneNumberPresenter;
import com.beldanex.fans.foundation.logger.SpmManager;
import com.beldanex.fans.uicontroller.SMSInputActivity;
import com.beldanex.fans.uiwidget.FansInputBox;

public class InputPhoneNumberFragment
    extends BaseMvpFragment<InputPhoneNumberContract.View, InputPhoneNumberContract.Presenter>
    implements InputPhoneNumberContract.View {

  private View mSendSmsTrigger;
  private FansInputBox mPhoneNumber;
  private String authCode;
  private String registerToken;

  @Override
  public void onViewInflated(View contentView, Bundle savedInstanceState) {
    initView(contentView);
    initEvent();
    exposeEventTrack();
  }

  @Override
  public void onParseArguments(Bundle arguments) {
    super.onParseArguments(arguments);
    // Arguments may be absent; both values then stay null and are still put as null extras later.
    if (arguments != null) {
      authCode = arguments.getString(ISMS.INTENT_AUTH_CODE);
      registerToken = arguments.getString(ISMS.INTENT_REGISTER_TOKEN);
    }
  }

  @Override
  public InputPhoneNumberContract.View getBaseView() {
    return this;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.input_phone_number_layout;
  }

  @Override
  public InputPhoneNumberContract.Presenter onCreatePresenter() {
    return new InputPhoneNumberPresenter();
  }

  @Override
  public void onRequestSmsCodeSuccess() {
    // Runs only after the presenter reports a sent code. The number is re-read from the box here
    // rather than cached at tap time.
    final Intent intent = new Intent(getActivity(), SMSInputActivity.class);

    intent.putExtra(ISMS.INTENT_SMS_PHONE, mPhoneNumber.getText());
    // Must match the case checked in the SMS input screen so it routes to the register-and-login
    // path instead of the plain code check.
    intent.putExtra(ISMS.INTENT_SMS_BIZ_TYPE, "bindPhoneNumberWhileAlipayLogin");

    intent.putExtra(ISMS.INTENT_AUTH_CODE, authCode);
    intent.putExtra(ISMS.INTENT_REGISTER_TOKEN, registerToken);

    mActivityLauncher.launch(intent);
  }

  @Override
  public void onRequestSmsCodeFail(String errorCode, String errorMsg) {
    // NO-OP
  }

  private void initView(View contentView) {
    mSendSmsTrigger = contentView.findViewById(R.id.send_sms_code_trigger);
    mPhoneNumber = (FansInputBox) contentView.findViewById(R.id.bind_phone_number);
  }

  private void initEvent() {
    if (mSendSmsTrigger != null) {
      mSendSmsTrigger.setOnClickListener(
          v -> {
            String pn = mPhoneNumber.getText();
            mPresenter.requestSmsCode(pn, "bindPhoneNumberWhileAlipayLogin");
          });
    }

    if (mPhoneNumber != null) {
      mPhoneNumber.setConditionListener(
          (v, valid, length) -> {
            // Ignores callbacks from any other box and skips the update when the trigger was not
            // found in the layout.
            if (mSendSmsTrigger == null || mPhoneNumber != v) {
              return;
            }

            mSendSmsTrigger.setEnabled(valid);
            // An invalid number dims the trigger to 30% opacity as well as disabling it.
            mSendSmsTrigger.setAlpha(valid ? 1f : 0.3f);
          });
    }
  }

  @Override
  public boolean onActivityResult(ActivityResult result) {
    // Only a successful child result is handled here; cancellations and other codes fall through
    // to the base class.
    if (result != null && result.getResultCode() == Activity.RESULT_OK) {
      final Activity activity = getActivity();
      // Forwards the child's code and data unchanged so whoever opened this screen receives the
      // login result directly.
      activity.setResult(result.getResultCode(), result.getData());
      activity.onBackPressed();
      return true;
    }
    return super.onActivityResult(result);
  }

  private void exposeEventTrack() {
    // 页面
    SpmManager.onPageCreate(this, "a2811.b35338");
    // 容器
    SpmManager.expose(this, "a2811.b35338.c90241");
    // 按钮
    SpmManager.expose(mPhoneNumber, "a2811.b35338.c90241.d186935");
    SpmManager.expose(mSendSmsTrigger, "a2811.b35338.c90241.d186936");
  }
}
