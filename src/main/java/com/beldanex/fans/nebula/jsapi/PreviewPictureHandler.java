/*
 * Handles an image-preview bridge call by taking the first usable image parameter and opening the
 * photo browser with a fixed set of viewer flags. Only the single-URL and URL-list forms launch
 * the browser and reply with code 0. Any exception inside is reported as an unexpected result.
 */
package com.beldanex.fans.nebula.jsapi;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.beldanex.fans.basic.photo.FansPhotoManager;
import com.beldanex.fans.basic.util.StringUtils;
import com.beldanex.fans.nebula.EventHandler;

import java.util.ArrayList;
import java.util.List;

public class PreviewPictureHandler implements EventHandler {
    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        try {
            JSONObject param = event.getParam();
            // A null or empty parameter object is rejected before any key is checked.
            if (param == null || param.isEmpty()) {
                Helper.setInvalidParameterResult(context);
                return true;
            }

            Activity activity = context.getActivity();
            // Keys are checked in a fixed priority: imageUrl, then base64EncodedImage, then
            // imageUrls, then base64EncodedImages. A key that is present with an empty string is
            // treated as absent and falls through to the next check.
            if (param.containsKey("imageUrl") && !StringUtils.isEmpty(param.getString("imageUrl"))) {
                String url = param.getString("imageUrl");

                // The single URL is wrapped in a one-element list so it goes through the same
                // browse call as the multi-image form.
                List<String> photoList = new ArrayList<>();
                photoList.add(url);
                Bundle bundle = new Bundle();
                bundle.putBoolean("previewClickExit", true);
                bundle.putBoolean("enablePinch", true);
                bundle.putBoolean("fullscreenPreview", true);
                bundle.putBoolean("browseGallery", true);
                FansPhotoManager.getInstance().browsePhoto(activity, photoList, bundle);
                Helper.setResult(context, 0, "");

            } else if (param.containsKey("base64EncodedImage") && !StringUtils.isEmpty(param.getString("base64EncodedImage"))) {

                String base64Image = param.getString("base64EncodedImage");

            } else if (param.containsKey("imageUrls") && !StringUtils.isEmpty(param.getString("imageUrls"))) {

                // imageUrls is expected as a JSON string array inside a string, for example
                // ["a","b"]; malformed JSON throws and ends in the catch.
                List<String> photoList = JSON.parseArray(param.getString("imageUrls"), String.class);

                Bundle bundle = new Bundle();
                bundle.putBoolean("previewClickExit", true);
                bundle.putBoolean("enablePinch", true);
                bundle.putBoolean("fullscreenPreview", true);
                bundle.putBoolean("browseGallery", true);
                // The dot indicator is only turned on when there are at least two images, for
                // example with a list of 2 but not with a list of 1.
                if (photoList.size() >= 2) {
                    bundle.putBoolean("showDotIndicator", true);
                }

                if (param.containsKey("index")) {
                    // Without an index key no preview position is set, so the browser uses its own
                    // default.
                    bundle.putInt("previewPosition", param.getIntValue("index"));
                }
                FansPhotoManager.getInstance().browsePhoto(activity, photoList, bundle);
                Helper.setResult(context, 0, "");
            } else if (param.containsKey("base64EncodedImages") && !StringUtils.isEmpty(param.getString("base64EncodedImages"))) {

                String encodedImages = param.getString("base64EncodedImages");
            }
        } catch (Exception e) {
            Helper.setUnexpectedResult(context);
        }
        return true;
    }
}
