package com.beldanex.fans.nebula.jsapi;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.beldanex.fans.basic.util.StringUtils;
import com.beldanex.fans.biz.gallery.GalleryUtils;
import com.beldanex.fans.nebula.EventHandler;

/**
 * Closes the gallery's history drawer with the page's choice: "action" exit, hide, or browse (then
 * with the "type", "targetUid" and "themeId" of the gallery to show).
 */
public class HistoryGalleryWindowHandler implements EventHandler {
    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        JSONObject param = event.getParam();
        if (param == null || StringUtils.isEmpty(param.getString("action"))) {
            Helper.setInvalidParameterResult(context);
            return true;
        }
        GalleryUtils.hideHistoryGalleryWindow(context.getActivity(), param.getString("action"),
            param.getString("type"), param.getString("targetUid"), param.getString("themeId"));
        Helper.setResult(context, "");
        return true;
    }
}
