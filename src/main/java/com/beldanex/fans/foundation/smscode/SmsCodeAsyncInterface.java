/*
 * Defines the asynchronous SMS code contract: the scenario strings a caller passes as bizType, and
 * two calls, one to have a code sent to a phone number and one to check a received code, each
 * answering through a callback rather than a return value.
 */
package com.beldanex.fans.foundation.smscode;

import androidx.annotation.NonNull;

import com.beldanex.fans.framework.NativeResultCallback;

public interface SmsCodeAsyncInterface {
  // for bizType begin
  String BIZ_TYPE_KEY = "scenario";
  String PHONE_NUMBER_KEY = "phone_number";
  String BIZ_TYPE_MODIFY_FANS_ID = "modifyFansId";
  String BIZ_TYPE_BIND_NEW_PHONE_NUMBER = "bindNewPhoneNumber";
  String BIZ_TYPE_LOGIN = "login";
  /**
   * SmsCodeService routes neither animation value, so passing one only logs an error or yields a
   * callback with a result built from null.
   */
  String BIZ_TYPE_ANIMATION_EXIT = "exitAnimation";
  String BIZ_TYPE_ANIMATION_BACK_EXIT = "backAnimation";
  String BIZ_TYPE_VERIFY_OLD_PHONE_NUMBER = "verifyOldPhoneWithBindNew";
  String BIZ_TYPE_BIND_PHONE_NUMBER_WHILE_OAUTH = "bindPhoneNumberWhileAlipayLogin";
  String BIZ_TYPE_SET_LOGIN_PASSWORD = "setLoginPassword";
  String BIZ_TYPE_UNSUBSCRIBE_ACCOUNT = "unsubscribeAccount";
  // for bizType end

  /**
   * 请求发送验证码
   */
  void requestSmsCode(
      String phoneNumber,
      String bizType,
      @NonNull NativeResultCallback callback);

  /**
   * 验证验证码是否合法
   */
  void smsCodeVerify(
      String phoneNumber,
      String smsCode,
      String bizType,
      @NonNull SmsCodeVerifyCallback callback);
}
