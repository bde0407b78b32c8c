/*
 * Gives web pages a string key-value store on the mPaaS shared-preferences manager, with get, set
 * and remove operations chosen by the type field. Entries live in a single "store" file when
 * category is "common". Otherwise they go in a per-user file named "store_" plus the gallery uid.
 */
package com.beldanex.fans.nebula.jsapi;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.mobilesdk.storage.sp.APSharedPreferences;
import com.alipay.android.phone.mobilesdk.storage.sp.SharedPreferencesManager;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.beldanex.fans.basic.util.StringUtils;
import com.beldanex.fans.biz.gallery.GalleryUtils;
import com.beldanex.fans.nebula.EventHandler;

public class StoreHandler implements EventHandler {
    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {

        try {
            //brigde params
            JSONObject param = event.getParam();
            // Both key and type are required; a null parameter object throws and ends in the catch
            // as an unexpected result.
            if (!param.containsKey("key") || !param.containsKey("type")) {
                Helper.setInvalidParameterResult(context);
                return true;
            }

            String key = param.getString("key");
            String type = param.getString("type");

            APSharedPreferences sp;
            if (param.containsKey("category") && StringUtils.equals(param.getString("category"), "common")) {
                Activity activity = context.getActivity();
                sp = SharedPreferencesManager.getInstance(activity, "store");
            } else {
                Activity activity = context.getActivity();
                // The uid is appended to the file name, for example uid 42 gives "store_42", so
                // each user's entries are kept apart.
                sp = SharedPreferencesManager.getInstance(activity, "store_" + GalleryUtils.getUid());
            }

            // When no preferences object is returned, no reply is sent.
            if (sp != null) {
                //models
                JSONObject jsonData = new JSONObject();

                if (StringUtils.equals(type, "get")) {
                    // A missing key reads back as an empty string.
                    jsonData.put("data", sp.getString(key, ""));
                } else if (StringUtils.equals(type, "remove")) {
                    // Each change is committed before replying, and the reply carries the boolean
                    // the operation returned.
                    boolean result = sp.remove(key);
                    sp.commit();
                    jsonData.put("remove", result);
                } else if (StringUtils.equals(type, "set") && param.containsKey("data")) {
                    String data = param.getString("data");
                    boolean result = sp.putString(key, data);
                    sp.commit();
                    jsonData.put("set", result);
                }
                // An unknown type, or a set call without data, replies with an empty JSON object.
                Helper.setResult(context, jsonData);
            }
        } catch (Exception e) {
            Helper.setUnexpectedResult(context);
            e.printStackTrace();
        }


        return true;
    }
}
