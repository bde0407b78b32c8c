/*
 * Argument and extra keys shared by the phone-number and SMS-code screens, including a fallback
 * phone key.
 */
package com.beldanex.fans.biz.smscode;

public interface ISMS {
  String INTENT_SMS_PHONE = "phone_number";
  String INTENT_SMS_PHONE_BACKUP = "phone-number";

  String INTENT_SMS_COUNT = "verifyNumberCnt";

  String INTENT_SMS_BIZ_TYPE = "scenario";

  String INTENT_AUTH_CODE = "auth_code";

  String INTENT_REGISTER_TOKEN = "register_token";
}
