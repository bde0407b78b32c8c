/*
 * Reads the bridge call's url parameter, takes the url query parameter nested inside it, and asks
 * GalleryUtils to show that inner address in a half web view. Once the outer url is present and
 * non-empty, the page always gets a success reply.
 */
package com.beldanex.fans.nebula.jsapi;

import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.beldanex.fans.basic.util.StringUtils;
import com.beldanex.fans.biz.gallery.GalleryUtils;
import com.beldanex.fans.nebula.EventHandler;

/**
 * help to show web half page with gallery
 */
public class ShowHalfWebViewHandler implements EventHandler {
    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        //models
        JSONObject jsonData = new JSONObject();
        //brigde params
        JSONObject param = event.getParam();
        if (param == null || !param.containsKey("url")) {
            Helper.setInvalidParameterResult(context);
            return true;
        }
        String url = param.getString("url");
        if (StringUtils.isEmpty(url)) {
            Helper.setInvalidParameterResult(context);
            return true;
        }

        Uri uri = Uri.parse(url);
        if (uri != null) {
            // Only the nested query value is shown: an outer url of page?url=abc opens "abc".
            // Without that query parameter nothing is opened, but success is still sent.
            String innerUrl = uri.getQueryParameter("url");
            if (innerUrl != null) {
                GalleryUtils.ShowHalfWebView(context.getActivity(), innerUrl);
            }
        }

        // Success is sent as the string "true", not a boolean.
        jsonData.put("success", "true");
        Helper.setResult(context, jsonData);


        return true;
    }
}
