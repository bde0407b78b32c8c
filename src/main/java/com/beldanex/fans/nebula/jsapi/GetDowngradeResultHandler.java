/*
 * Sends the page the downgrade result that DowngradeManager gives for a scenario, which defaults
 * to "0" when the parameter is absent.
 */
package com.beldanex.fans.nebula.jsapi;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.beldanex.fans.basic.util.DowngradeManager;
import com.beldanex.fans.nebula.EventHandler;

public class GetDowngradeResultHandler implements EventHandler {

  @Override
  public boolean handleEvent(H5Event h5Event, H5BridgeContext h5BridgeContext) {
    try {
      JSONObject user = new JSONObject();

      JSONObject param = h5Event.getParam();
      String scenario = "0";
      if (param != null && param.containsKey("scenario")) {
        scenario = param.getString("scenario");
      }
      int result = DowngradeManager.getDowngradeResult(scenario);
      user.put("result", result);
      Helper.setResult(h5BridgeContext, user);
    } catch (Exception e) {
      JSONObject user = new JSONObject();
      user.put("result", 0);
      Helper.setResult(h5BridgeContext, user);
      e.printStackTrace();
    }

    return true;
  }

}
