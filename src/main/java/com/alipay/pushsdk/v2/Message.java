/*
 * Builds a push-message value object from one of two JSON layouts. createFromJSON reads the flat
 * layout field by field. createFromLegacy reads a key "k" plus a nested "bData" string, and works
 * out style and bizType itself instead of reading them. Both factories write the private fields
 * directly, and callers then read them only through getters. isMonitorMessage and isSilent
 * classify a message by comparing the style and bizType codes, so a legacy message whose style is
 * diagnostic always counts as a monitor message.
 */
package com.alipay.pushsdk.v2;

import android.text.TextUtils;

import com.alipay.pushsdk.data.BDataBean;
import com.alipay.pushsdk.util.log.LogUtil;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A POJO wrapper class which represents a push message. It provides methods to compatible with legacy BDataBean.
 */
public class Message {

    /**
     * Style codes are compared as strings; any other value counts as neither silent nor diagnostic
     * in isSilent and isMonitorMessage.
     */
    private static final String STYLE_NORMAL = "0";
    private static final String STYLE_DIAGNOSTIC = "2";
    private static final String STYLE_SILENT = "4";

    /**
     * bizType "1" together with the diagnostic style is what marks a monitor message.
     */
    private static final String BIZ_TYPE_DEFAULT = "0";
    private static final String BIZ_TYPE_UPLOAD = "1";

    private static final String TAG = "mPush.Message";

    private int action;
    private int commandType;
    private int commandVersion;
    private String content;
    private String customId;
    private String extLog;
    private String extParams;
    private String iconUrl;
    private String imageUrl;
    private String key;
    private String msgId;
    private String title;
    private String uri;
    private String userId;
    private int userType;
    private String style;
    private String bizType;

    public Message() {

    }

    public static Message createFromJSON(byte[] buffer) throws JSONException {
        // Decodes with the platform default charset, so the payload bytes must be in that
        // encoding.
        String msg = new String(buffer, Charset.defaultCharset());
        JSONObject obj = new JSONObject(msg);
        LogUtil.d(TAG, "create message from raw string = " + msg);

        Message message = new Message();
        // org.json optString gives "" and optInt gives 0 for missing keys, so fields set here are
        // never null; customId is never set by this factory and stays null.
        message.content = obj.optString("content");
        message.msgId = obj.optString("tMsgId");
        message.key = obj.optString("k");
        message.title = obj.optString("title");
        message.userId = obj.optString("principalId");
        message.userType = obj.optInt("principalType");
        message.commandType = obj.optInt("commandType");
        message.commandVersion = obj.optInt("commandVersion");
        message.uri = obj.optString("uri");
        // A payload without style or bizType falls back to normal and default, so it is treated as
        // a plain message.
        message.style = obj.optString("style", STYLE_NORMAL);
        message.bizType = obj.optString("bizType", BIZ_TYPE_DEFAULT);
        message.action = obj.optInt("action", 0);
        message.extParams = obj.optString("msgExt");
        message.extLog = obj.optString("analysis");
        message.imageUrl = obj.optString("imageUrl");
        message.iconUrl = obj.optString("iconUrl");

        return message;
    }

    public static Message createFromLegacy(String jsonStr) throws JSONException {
        JSONObject baseObj = new JSONObject(jsonStr);
        String key = baseObj.optString("k");
        String bDataStr = baseObj.optString("bData");
        // A legacy payload without "k" yields null instead of a Message, and callers must check
        // for it; bData is only parsed after this check passes.
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        BDataBean bData = BDataBean.create(bDataStr);
        Message message = new Message();
        // bData format compatible
        message.content = bData.getContent();
        message.key = key;
        message.title = bData.getTitle();
        message.uri = bData.getUrl();
        message.customId = bData.getCustomId();
        message.style = getStyleFromLegacy(bData);
        // bizType is not read from legacy input: it is "1" only when the derived style is
        // diagnostic, and "0" otherwise.
        message.bizType = message.style.equals(STYLE_DIAGNOSTIC) ? BIZ_TYPE_UPLOAD : BIZ_TYPE_DEFAULT;
        // Only the exact string "0" maps to 0; any other value, for example "2", maps to 1.
        message.action = bData.getAction().equals("0") ? 0 : 1;
        message.extParams = bData.getParams();
        message.imageUrl = bData.getImageUrl();
        message.iconUrl = bData.getIconUrl();

        return message;
    }

    /**
     * A non-silent bData is always normal. For a silent one, params are parsed as JSON and the
     * template code comes from "ALIMpsTemplateCode", falling back to "templateCode". For example,
     * silent params {"templateCode":"MANALISYS_DIAGNOSIS_TASK"} give "2". The title comparison is
     * reached only when params parse, so unparseable params always give silent.
     */
    private static String getStyleFromLegacy(BDataBean bData) {
        if (!bData.isSilent()) {
            return STYLE_NORMAL;
        }

        try {
            JSONObject payload = new JSONObject(bData.getParams());
            String tplCode = payload.optString("ALIMpsTemplateCode", payload.optString("templateCode"));
            if ("MANALISYS_DIAGNOSIS_TASK".equals(tplCode)) {
                return STYLE_DIAGNOSTIC;
            } else if ("诊断任务".equals(bData.getTitle())) {
                return STYLE_DIAGNOSTIC;
            } else {
                return STYLE_SILENT;
            }
        } catch (JSONException e) {
            return STYLE_SILENT;
        }
    }

    /**
     * Both codes must match: a flat message with style "2" but no bizType gets bizType "0" and
     * returns false.
     */
    public boolean isMonitorMessage() {
        return STYLE_DIAGNOSTIC.equals(style) && BIZ_TYPE_UPLOAD.equals(bizType);
    }

    /**
     * Only style "4" is silent, so a diagnostic message built from a silent legacy push returns
     * false here.
     */
    public boolean isSilent() {
        return STYLE_SILENT.equals(style);
    }

    public int getAction() {
        return action;
    }

    public int getCommandType() {
        return commandType;
    }

    public int getCommandVersion() {
        return commandVersion;
    }

    public String getContent() {
        return content;
    }

    /**
     * Set only by createFromLegacy; messages built from the flat layout return null.
     */
    public String getCustomId() {
        return customId;
    }

    /**
     * Filled only from the flat layout's "analysis" key; it is null for legacy messages.
     */
    public String getExtLog() {
        return extLog;
    }

    public String getExtParams() {
        return extParams;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getKey() {
        return key;
    }

    /**
     * Legacy messages never set msgId, userId or userType, so these getters return null, null and
     * 0 for them.
     */
    public String getMsgId() {
        return msgId;
    }

    public String getTitle() {
        return title;
    }

    public String getUri() {
        return uri;
    }

    public String getUserId() {
        return userId;
    }

    public int getUserType() {
        return userType;
    }

}
