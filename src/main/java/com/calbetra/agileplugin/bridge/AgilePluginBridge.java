/*
 * Dispatches string-named calls to plugin operations. invoke checks the method name and the
 * argument count, casts the arguments and returns the helper's result. It returns null for an
 * empty name, an unknown name or a wrong argument count. Plugin updates come back as a JSON
 * string.
 */
package com.calbetra.agileplugin.bridge;

import android.net.Uri;
import android.text.TextUtils;

import com.calbetra.agileplugin.AgilePluginManager;

import model.UpdateResult;

import org.json.JSONObject;

public class AgilePluginBridge {

    public Object invoke(String method, Object... args) {

        if (TextUtils.isEmpty(method)) {
            return null;
        }

        switch (method) {
            case "":
                break;
            case "content_resolver_uri_convert":
                // Both arguments are cast without checks, so arguments of other types throw
                // ClassCastException instead of returning null.
                if (args.length == 2) {
                    String name = (String) args[0];
                    Uri uri = (Uri) args[1];
                    return contentResolverUriConvert(name, uri);
                }
                break;
            case "update_plugin":
                if (args.length == 1) {
                    String name = (String) args[0];
                    return updatePlugin(name);
                }
        }
        return null;
    }

    /**
     * Serializes the update outcome to a JSON string with the keys result, version and note.
     */
    private String updatePlugin(String name) {
        UpdateResult updateResult = AgilePluginManager.instance().getPlugin(name).update();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result", updateResult.result);
            jsonObject.put("version", updateResult.version);
            jsonObject.put("note", updateResult.note);
        } catch (Exception e) {
        }
        return jsonObject.toString();
    }

    private Uri contentResolverUriConvert(String pluginName, Uri uri) {
        return AgilePluginManager.instance().contentResolverUriConvert(pluginName, uri);
    }

}
