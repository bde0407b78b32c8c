/*
 * Code-entry step of the SMS verification flow. It takes the phone number, expected digit count,
 * scenario and tokens from its arguments, then shows a masked-number prompt and starts the resend
 * timer. Once the digit box reports a full code, it shows a progress dialog and hides the
 * keyboard. It then asks the presenter to either verify the code or register and log in, depending
 * on the scenario. Success callbacks set RESULT_OK with the token or user on the activity and
 * close it. Failure callbacks dismiss the dialog and toast the message.
 */
package com.beldanex.fans.biz.smscode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.container.activity.BaseActivity;
import com.beldanex.fans.basic.container.mvp.BaseMvpFragment;
import com.beldanex.fans.biz.smscode.contract.SmsInputContract;
import com.beldanex.fans.biz.smscode.presenter.SmsInputPresenter;
import com.beldanex.fans.foundation.logger.SpmManager;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.member.User;
import com.beldanex.fans.uiwidget.DigitCodeCheckListener;
import com.beldanex.fans.uiwidget.DigitCodeInputBox;
import com.beldanex.fans.util.FansToastUtil;
import com.beldanex.fans.util.InputUtil;
import com.beldanex.fans.util.StringUtil;
import com.beldanex.kui.ProgressDialog;

public class SMSCodeInputFragment extends BaseMvpFragment<SmsInputContract.View, SmsInputContract.Presenter>
    implements SmsInputContract.View {

  private DigitCodeInputBox digitCodeInputBox;
  private String phoneNumber;
  /**
   * Number of digits named in the prompt; 6 unless the arguments supply another count.
   */
  private int verifyNumCnt = 6;
  private ProgressDialog progressDialog;

  private String bizType;

  private String authToken;

  private String registerToken;

  @Override
  public void onViewInflated(View contentView, Bundle savedInstanceState) {
    initView();
  }

  @Override
  public void onParseArguments(Bundle arguments) {
    super.onParseArguments(arguments);
    if (arguments != null) {
      phoneNumber = arguments.getString(ISMS.INTENT_SMS_PHONE);
      //双键保护
      if (phoneNumber == null) {
        phoneNumber = arguments.getString(ISMS.INTENT_SMS_PHONE_BACKUP);
      }
      verifyNumCnt = arguments.getInt(ISMS.INTENT_SMS_COUNT, 6);

      bizType = arguments.getString(ISMS.INTENT_SMS_BIZ_TYPE);

      authToken = arguments.getString(ISMS.INTENT_AUTH_CODE);

      registerToken = arguments.getString(ISMS.INTENT_REGISTER_TOKEN);
    }
  }

  @Override
  public SmsInputContract.View getBaseView() {
    return this;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.sms_code_input_layout;
  }

  protected void initView() {
    TextView remindView = mContentView.findViewById(R.id.sms_code_sent_remind);
    if (remindView != null) {
      String formatText = getResources().getString(R.string.sms_code_sent_remind);
      // With no number the prompt shows a placeholder instead of the masked number. The count
      // fills the second format slot, so 6 reads as a six-digit code.
      String mobileNo = phoneNumber == null ? "未知" : StringUtil.replacePhoneNumber(phoneNumber);
      String codeStr = String.format(formatText, mobileNo, verifyNumCnt);
      remindView.setText(codeStr);
    }

    digitCodeInputBox = mContentView.findViewById(R.id.sms_code_user_input);
    if (digitCodeInputBox != null) {
      digitCodeInputBox.setBizCheckListener(
          new DigitCodeCheckListener() {
            @Override
            public void checkDigitCode(String code) {
              // 展示loading
              progressDialog.show();
              InputUtil.hideInputView(getActivity());
              checkSMSValid(code);
            }

            @Override
            public void resendDigitCode() {
              sendSMSCode();
            }
          });

      // An empty number only raises a warning toast. The timer is still started and the box stays
      // usable.
      if (TextUtils.isEmpty(phoneNumber)) {
        FansToastUtil.showBizFailed(getString(R.string.sms_code_phone_error));
      }
      digitCodeInputBox.scheduleTimer();
    }
    progressDialog = new ProgressDialog(requireActivity());
  }

  @Override
  public void onResume() {
    super.onResume();
    SpmManager.expose(this, "a2811.b35337.c90240");
    // 输入框
    SpmManager.expose(digitCodeInputBox, "a2811.b35337.c90240.d186933");
    // 拉起键盘
    if (TextUtils.isEmpty(phoneNumber)) {
      return;
    }

    if (phoneNumber != null && digitCodeInputBox != null) {
      // Waits 300 ms before raising the soft keyboard, so the box is laid out and attached first.
      digitCodeInputBox.postDelayed(
          new Runnable() {
            @Override
            public void run() {
              InputUtil.showInputInView(digitCodeInputBox);
            }
          },
          300);
    }
  }

  public void checkSMSValid(String code) {
    SpmManager.click(this, "a2811.b35337.c90240.d186933");
    // The scenario picks the backend call. The phone-binding login scenario sends both tokens with
    // the code; every other scenario does a plain code check.
    switch (bizType) {
      case "bindPhoneNumberWhileAlipayLogin":
        mPresenter.registerAndLoginWithAlipay(registerToken, authToken, phoneNumber, code);
        break;
      default:
        mPresenter.checkSmsCode(phoneNumber, code, bizType);
    }

  }

  public void sendSMSCode() {
    SpmManager.click(this, "a2811.b35337.c90240.d186934");
    mPresenter.requestSmsCode(phoneNumber, bizType);
  }

  @Override
  public SmsInputContract.Presenter onCreatePresenter() {
    return new SmsInputPresenter();
  }

  @Override
  public void onRequestCodeError(String resultCode, String message) {

    FansToastUtil.showBizFailed(message);
  }

  @Override
  public void onRequestCodeSuccess() {
    if (digitCodeInputBox != null) {
      // Restarts the resend countdown after each successful request.
      digitCodeInputBox.scheduleTimer();
    }
  }

  @Override
  public void onSmsCodeCheckFailed(NativeResult nativeResult) {
    progressDialog.dismiss();
    if (digitCodeInputBox != null) {
      // Clears the entered digits so the user can retype. The toast shows only when the box
      // exists.
      digitCodeInputBox.cleanCode(true);
      // 展示错误信息
      FansToastUtil.showBizFailed(nativeResult.customMessage);
    }
  }

  @Override
  public void onSmsCodeCheckSuccess(NativeResult nativeResult, String token, User userInfo) {
    progressDialog.dismiss();
    Activity activity = getActivity();
    Intent intent = new Intent();
    // The token extra is always set, even when null; the NativeResult is attached only alongside a
    // non-null token.
    intent.putExtra("token", token);

    if (token != null) {
      intent.putExtra("resultCode", nativeResult);
    }

    if (userInfo != null) {
      intent.putExtra("userInfo", userInfo);
    }

    activity.setResult(Activity.RESULT_OK, intent);

    // Must run before onBackPressed so the finishing activity already holds the overridden
    // animations.
    updateExitAnimation();

    activity.onBackPressed();
  }

  @Override
  public void onAlipayRegisterAndLoginSuccess(User userInfo) {
    progressDialog.dismiss();
    Activity activity = getActivity();

    Intent intent = new Intent();

    if (userInfo != null) {
      intent.putExtra("userInfo", userInfo);
    }

    activity.setResult(Activity.RESULT_OK, intent);

    updateExitAnimation();

    activity.onBackPressed();
  }

  /**
   * Copies the "backAnimation" and "exitAnimation" ints from the launching intent onto the
   * activity. Each falls back to the activity's current value when absent, so a missing extra
   * changes nothing.
   */
  public void updateExitAnimation() {
    Activity activity = getActivity();
    if (activity instanceof BaseActivity) {
      Intent extraInfo = activity.getIntent();
      if (extraInfo != null) {
        BaseActivity baseActivity = (BaseActivity) activity;
        baseActivity.setBackEnterAnimation(
            extraInfo.getIntExtra("backAnimation", baseActivity.getBackEnterAnimation()));
        ((BaseActivity) activity)
            .setCloseExitAnimation(
                extraInfo.getIntExtra("exitAnimation", baseActivity.getCloseExitAnimation()));
      }
    }
  }

  @Override
  public void onAlipayRegisterAndLoginFail(int errorCode, String errorMessage) {
    progressDialog.dismiss();
    FansToastUtil.showBizFailed(errorMessage);
  }

  @Override
  public void forbidSendSmsCode() {
     if (digitCodeInputBox != null) {
       // Stops the countdown before hiding the box, so no further resend can be triggered.
       digitCodeInputBox.releaseTimer();
       digitCodeInputBox.setEnabled(false);
       digitCodeInputBox.setVisibility(View.GONE);
     }
  }

}
