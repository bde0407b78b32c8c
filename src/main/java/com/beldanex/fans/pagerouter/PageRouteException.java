/*
 * Checked exception for a failed page route, carrying the failure type and the uri that failed;
 * both are public final fields set once and printed by toString.
 */
package com.beldanex.fans.pagerouter;

import android.net.Uri;

public class PageRouteException extends Exception {
    public enum Type {
        NATIVE_PAGE_NOT_FOUND,//未找到native页面，未知链接
        NATIVE_PAGE_NEED_UPGRADE,//native页面等待更新
        SHARE_LINK_NOT_FOUND,//未找到外链
        SHARE_LINK_NEED_UPGRADE//外链等待更新
    }
    public final Type type;
    public final Uri uri;

    public PageRouteException(Type type, Uri uri) {
        this.type = type;
        this.uri = uri;
    }

    @Override
    public String toString() {
        return "PageRouteException{" +
                "type=" + type +
                ", uri=" + uri +
                '}';
    }
}
