package com.beldanex.fans.nebula.jsapi;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.beldanex.fans.biz.gallery.GalleryUtils;
import com.beldanex.fans.nebula.EventHandler;

/**
 * Closes the gallery's comment drawer, handing the page's comment count ("commentNum") back to the
 * gallery screen.
 */
public class HideCommentWindowHandler implements EventHandler {
    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        JSONObject param = event.getParam();
        String commentCount = param != null ? param.getString("commentNum") : null;
        GalleryUtils.hideCommentWindow(context.getActivity(), commentCount);
        Helper.setResult(context, "");
        return true;
    }
}
