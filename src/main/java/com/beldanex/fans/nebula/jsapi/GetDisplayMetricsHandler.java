/*
 * Reports layout sizes to a web page in dp: the status bar height, a fixed title bar height, a tab
 * bar height that depends on the hosting activity, and safe-area insets whose top equals the
 * status bar height.
 */
package com.beldanex.fans.nebula.jsapi;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.antui.utils.AUStatusBarUtil;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.basic.util.StringUtils;
import com.beldanex.fans.nebula.EventHandler;
import com.beldanex.fans.uicontroller.HomeActivity;
import com.beldanex.fans.util.DimenUtil;
import com.beldanex.fans.util.PhoneUtil;

public class GetDisplayMetricsHandler implements EventHandler {

  @Override
  public boolean handleEvent(H5Event h5Event, H5BridgeContext h5BridgeContext) {
    if (h5BridgeContext == null) {
      // A null bridge context throws, because there is no way to send a reply.
      throw new RuntimeException();
    }
    Activity activity = h5BridgeContext.getActivity();
    int statusBarHeight = AUStatusBarUtil.getStatusBarHeight(BaseUtil.getBaseContext());
    // The measured status bar height is in pixels and is converted to dp, the unit of every value
    // in the reply.
    statusBarHeight = DimenUtil.px2dp(BaseUtil.getBaseContext(), statusBarHeight);

    int titleBarHeight = 48;

    String deviceModel = PhoneUtil.getDevicesModel();
    // For this one device model, a status bar below 35 dp is raised to 35.
    if (!StringUtils.isEmpty(deviceModel) && StringUtils.equals("NOH-AN00", deviceModel)
      && statusBarHeight < 35) {
      statusBarHeight = 35;
    }

    int tabBarHeight;
    // A tab bar height of 70 is reported only inside HomeActivity; any other host, or none,
    // reports 0.
    if (activity == null || !(activity instanceof HomeActivity)) {
      tabBarHeight = 0;
    } else {
      tabBarHeight = 70;
    }

    JSONObject result = new JSONObject();
    result.put("statusBarHeight", statusBarHeight);
    result.put("titleBarHeight", titleBarHeight);
    result.put("tabBarHeight", tabBarHeight);

    JSONObject safeAreaInsetsObject = new JSONObject();
    safeAreaInsetsObject.put("top", statusBarHeight);
    safeAreaInsetsObject.put("bottom", 0);
    safeAreaInsetsObject.put("left", 0);
    safeAreaInsetsObject.put("right", 0);
    result.put("safeAreaInsets", safeAreaInsetsObject);

    Helper.setResult(h5BridgeContext, result);
    return true;
  }

}
