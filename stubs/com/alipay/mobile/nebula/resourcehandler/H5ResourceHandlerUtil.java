// Stand-in for the H5 container's mapping of page-local resource URLs (https://resource/...) to files.
package com.alipay.mobile.nebula.resourcehandler;

import android.content.Context;

import com.alipay.mobile.nebula.util.H5Utils;

import java.io.File;

public class H5ResourceHandlerUtil {

    public static final String RESOURCE_PREFIX = "https://resource/";

    /** The cache file that a page-local resource URL names; null for any other URL. */
    public static String apUrlToFilePath(String url) {
        Context context = H5Utils.getContext();
        if (url == null || !url.startsWith(RESOURCE_PREFIX) || context == null) {
            return null;
        }
        String name = url.substring(RESOURCE_PREFIX.length());
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        return new File(new File(context.getCacheDir(), "h5resource"), new File(name).getName()).getAbsolutePath();
    }
}
