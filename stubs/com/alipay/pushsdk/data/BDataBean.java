// Stand-in for the push SDK's BDataBean: the "bData" body of a legacy push, read from its JSON
// text (content, title, url, customId, action, params, imageUrl, iconUrl, silent).
package com.alipay.pushsdk.data;

import org.json.JSONException;
import org.json.JSONObject;

public class BDataBean {
    private String content;
    private String title;
    private String url;
    private String customId;
    private String action;
    private String params;
    private String imageUrl;
    private String iconUrl;
    private boolean silent;

    public static BDataBean create(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        BDataBean bean = new BDataBean();
        bean.content = obj.optString("content");
        bean.title = obj.optString("title");
        bean.url = obj.optString("url");
        bean.customId = obj.optString("customId");
        bean.action = obj.optString("action", "0");
        bean.params = obj.optString("params");
        bean.imageUrl = obj.optString("imageUrl");
        bean.iconUrl = obj.optString("iconUrl");
        bean.silent = obj.optBoolean("silent");
        return bean;
    }

    public String getContent() { return content; }

    public String getTitle() { return title; }

    public String getUrl() { return url; }

    public String getCustomId() { return customId; }

    public String getAction() { return action; }

    public String getParams() { return params; }

    public String getImageUrl() { return imageUrl; }

    public String getIconUrl() { return iconUrl; }

    public boolean isSilent() { return silent; }
}
