/*
 * Embeds one web page of the H5 container in a view of a native screen: load creates the page for
 * a path (a URL or a path of the app's H5 package) and adds its view to the container; pause and
 * resume pass the screen's lifecycle to the page as the H5 screens do.
 */
package h5;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.service.H5Service;

public class H5Manager {
    private H5Page h5Page;

    /**
     * Does nothing for an empty path or when the H5 service is missing.
     */
    public void load(String path, ViewGroup container, Activity activity) {
        if (TextUtils.isEmpty(path) || container == null) {
            return;
        }
        H5Service h5Service = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(H5Service.class.getName());
        if (h5Service == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("url", path);
        H5Bundle h5Bundle = new H5Bundle();
        h5Bundle.setParams(params);
        h5Page = h5Service.createPage(activity, h5Bundle);
        if (h5Page == null) {
            return;
        }
        // The page may not close the screen that embeds it.
        h5Page.setHandler(() -> false);
        container.addView(h5Page.getContentView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void pause() {
        if (h5Page != null) {
            h5Page.sendEvent("h5PagePause", new JSONObject());
        }
    }

    public void resume() {
        if (h5Page != null) {
            h5Page.sendEvent("h5PageResume", new JSONObject());
        }
    }
}
