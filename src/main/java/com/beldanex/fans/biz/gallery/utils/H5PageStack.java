/*
 * Reports the path of the url parameter of the top H5 page, held in an enum singleton. It returns
 * an empty string when the service, the page or its params are absent.
 */
package com.beldanex.fans.biz.gallery.utils;

import android.net.Uri;
import android.os.Bundle;

import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.util.H5ServiceUtils;

public enum H5PageStack {
    INSTANCE;

    public String getLastPage() {
        H5Service h5Service = H5ServiceUtils.getH5Service();
        if(h5Service != null) {
            H5Page h5Page = h5Service.getTopH5Page();
            if(h5Page == null) return "";
            Bundle bundle = h5Page.getParams();
            if (null != bundle) {
                String string = bundle.getString("url", "");
                if (null != string) {
                    Uri parse = Uri.parse(string);
                    if(parse != null) {
                        // Only the path is kept: a url with path /a/b and query x=1 yields /a/b.
                        return parse.getPath();
                    }
                }
            }
        }
        return "";
    }
}
