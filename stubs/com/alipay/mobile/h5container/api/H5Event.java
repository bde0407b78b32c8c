// Stand-in for the H5 container's bridge event: one call of a page (action + JSON params, with the page).
package com.alipay.mobile.h5container.api;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;

public class H5Event {

    /** Errors a plugin can send back to the page; the number is the page's "error" field. */
    public enum Error {
        NONE(0), NOT_FOUND(1), INVALID_PARAM(2), UNKNOWN_ERROR(3), FORBIDDEN(4);

        private final int code;

        Error(int code) {
            this.code = code;
        }

        public int ordinalCode() {
            return code;
        }
    }

    private final String id;
    private final String action;
    private final JSONObject param;
    private final H5Page page;

    public H5Event(String id, String action, JSONObject param, H5Page page) {
        this.id = id;
        this.action = action;
        this.param = param != null ? param : new JSONObject();
        this.page = page;
    }

    public String getId() {
        return id;
    }

    public String getAction() {
        return action;
    }

    public JSONObject getParam() {
        return param;
    }

    public H5Page getH5page() {
        return page;
    }

    public Activity getActivity() {
        return page != null && page.getContext() != null ? page.getContext().getActivity() : null;
    }
}
