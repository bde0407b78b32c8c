/*
 * Plain public-field holder that round-trips through JSON. toExtra writes each field under a key
 * spelled like the field, and parse reads the same keys back, so a key renamed in one method must
 * be renamed in the other. Missing keys come back as null strings, false flags and version "0",
 * the same defaults a new PluginInfo has.
 */
package model;

import org.json.JSONObject;

/**
 * What the agile plugin runtime knows of one plugin: its name and base version, where its apk comes
 * from (a local path or asset, else the remote URL), its md5, and how it is run. Carried in intents
 * as JSON under "agile_plugin_info".
 */
public class PluginInfo {
    public String name;
    public String version = "0";
    public String remotePath;
    public String localPath;
    public String md5;
    public String apkName;
    public String applicationClassName;
    public boolean initApplicationDirectly;
    public boolean bundle;
    public boolean separateAssets;
    public boolean thirdPlugin;
    public boolean dynamicProxy;
    public boolean loadHostDex;
    public boolean optStartUp;
    public boolean hasStaticReceiver;
    public boolean forbidInitByInvisibleComponent;

    public PluginInfo() {
    }

    public PluginInfo(String name) {
        this.name = name;
    }

    /** Reads the JSON that toExtra wrote; null for an empty or unreadable text or one without a name. */
    public static PluginInfo parse(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(json);
            // optString with a null fallback yields null when "name" is missing, and the check
            // below then turns that into a null result.
            PluginInfo info = new PluginInfo(o.optString("name", null));
            if (info.name == null) {
                return null;
            }
            // A missing version falls back to "0", the field's own default.
            info.version = o.optString("version", "0");
            info.remotePath = o.optString("remotePath", null);
            info.localPath = o.optString("localPath", null);
            info.md5 = o.optString("md5", null);
            info.apkName = o.optString("apkName", null);
            info.applicationClassName = o.optString("applicationClassName", null);
            // Missing flags read as false, matching a new PluginInfo.
            info.initApplicationDirectly = o.optBoolean("initApplicationDirectly");
            info.bundle = o.optBoolean("bundle");
            info.separateAssets = o.optBoolean("separateAssets");
            info.thirdPlugin = o.optBoolean("thirdPlugin");
            info.dynamicProxy = o.optBoolean("dynamicProxy");
            info.loadHostDex = o.optBoolean("loadHostDex");
            info.optStartUp = o.optBoolean("optStartUp");
            info.hasStaticReceiver = o.optBoolean("hasStaticReceiver");
            info.forbidInitByInvisibleComponent = o.optBoolean("forbidInitByInvisibleComponent");
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    public String toExtra() {
        JSONObject o = new JSONObject();
        // Only strings and booleans are put here; the checked JSONException that put declares is
        // swallowed, and whatever was written is returned.
        try {
            // A null string field is left out of the JSON, since put with a null value stores no
            // key, and parse then reads it back as null.
            o.put("name", name).put("version", version).put("remotePath", remotePath)
                .put("localPath", localPath).put("md5", md5).put("apkName", apkName)
                .put("applicationClassName", applicationClassName)
                .put("initApplicationDirectly", initApplicationDirectly).put("bundle", bundle)
                .put("separateAssets", separateAssets).put("thirdPlugin", thirdPlugin)
                .put("dynamicProxy", dynamicProxy).put("loadHostDex", loadHostDex)
                .put("optStartUp", optStartUp).put("hasStaticReceiver", hasStaticReceiver)
                .put("forbidInitByInvisibleComponent", forbidInitByInvisibleComponent);
        } catch (Exception ignored) {
        }
        return o.toString();
    }
}
