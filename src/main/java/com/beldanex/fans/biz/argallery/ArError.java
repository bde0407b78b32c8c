package com.beldanex.fans.biz.argallery;

import com.alibaba.fastjson.JSONObject;

/**
 * Error sent to the scene as {errorCode, errorMessage}. Codes 1 to 6 are local; ArGallery also
 * builds errors from negated network codes and business status codes.
 */
public class ArError {
    public static ArError INVALID_ARGUMENT = new ArError(1, "参数无效");
    public static ArError UNSUPPORTED = new ArError(2, "你的机型暂不支持AR浏览模式");
    public static ArError DOWNLOAD_ERROR = new ArError(3, "下载失败");
    public static ArError QUEST_GALLERY_ERROR = new ArError(4, "请求展览信息失败");
    public static ArError USER_CANCELLED = new ArError(5, "已取消");
    /** The tiny asset a scene asks to download is not among the gallery's assets (tab3 ResourceScriptHandler). */
    public static ArError TINY_ASSET_NOT_EXIST = new ArError(6, "资源不存在");

    private int code;
    private String message;

    public ArError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();
        object.put("errorCode", code);
        object.put("errorMessage", message);
        return object;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

}
