/*
 * Holds a result code, a result text and an auth code read from a result bundle; only a code of
 * 9000 counts as success.
 */
package com.beldanex.fans.foundation.oauth;

import android.os.Bundle;

public class OAuthLiteResult {
  private int resultCode;
  private String result;
  private String authCode;

  public OAuthLiteResult(int memo, String result, Bundle bundle) {
    // With a null bundle every field keeps its default, so resultCode stays 0 and isSuccess is
    // false whatever memo was.
    if (null == bundle) {
      return;
    }
    resultCode = memo;
    this.result = result;
    authCode = bundle.getString("auth_code");
  }
  public boolean isSuccess() {
    return resultCode == 9000;
  }

  public String getToastText(){
    return result;
  }

  public String getAuthCode() {
    return authCode;
  }

  public int getResultCode() {
    return resultCode;
  }

  public String getResult() {
    return result;
  }
}
