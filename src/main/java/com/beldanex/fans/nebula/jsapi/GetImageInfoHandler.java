package com.beldanex.fans.nebula.jsapi;

import android.graphics.BitmapFactory;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.beldanex.fans.basic.util.StringUtils;
import com.beldanex.fans.nebula.EventHandler;

import java.io.File;

/**
 * Tells the page the width, height and byte size of a local picture ("src": a path or a file URI,
 * as the image picker hands them out). A picture that cannot be read answers the unexpected result.
 */
public class GetImageInfoHandler implements EventHandler {
    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        JSONObject param = event.getParam();
        String src = param != null ? param.getString("src") : null;
        if (StringUtils.isEmpty(src)) {
            Helper.setInvalidParameterResult(context);
            return true;
        }
        String path = src.startsWith("file:") ? Uri.parse(src).getPath() : src;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            Helper.setUnexpectedResult(context);
            return true;
        }
        JSONObject data = new JSONObject();
        data.put("width", options.outWidth);
        data.put("height", options.outHeight);
        data.put("size", new File(path).length());
        data.put("path", src);
        Helper.setResult(context, data);
        return true;
    }
}
