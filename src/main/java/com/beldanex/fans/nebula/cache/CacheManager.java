/*
 * Singleton lookup that decides whether a remote resource URL can be served from a file bundled in
 * the app instead of the network. A fixed set of six URLs is built lazily on the first query.
 * getCache checks membership first, then maps the URL to a raw resource id and opens that resource
 * through the activity.
 */
package com.beldanex.fans.nebula.cache;

import android.app.Activity;

import androidx.collection.ArraySet;

import com.beldanex.fans.R;

import java.io.InputStream;

/**
 * 需要预加载的资源路径。
 */
public enum CacheManager {

    INSTANCE;

    /**
     * Null until the first isCache call, which fills it through init.
     */
    private ArraySet<String> cacheSet;

    /**
     * Runs on every query but fills the set only on the first, while it is still null.
     */
    private void init() {
        if (cacheSet == null) {
            cacheSet = new ArraySet();
            cacheSet.add("https://gw.alipayobjects.com/os/H5App-BJ/1640939011567-gltf/scene.gltf");
            cacheSet.add("https://gw.alipayobjects.com/os/H5App-BJ/1632466215699-gltf/scene.gltf");
            cacheSet.add("https://gw.alipayobjects.com/os/H5App-BJ/1641271108747-gltf/scene.gltf");
            cacheSet.add("https://gw.alipayobjects.com/os/H5App-BJ/1641271134556-gltf/scene.gltf");
            cacheSet.add("https://gw.alipayobjects.com/os/H5App-BJ/1641298271874-gltf/scene.gltf");
            cacheSet.add("https://gw.alipayobjects.com/mdn/rms_28b0c5/afts/img/A*iTmdQorS9CgAAAAAAAAAAAAAARQnAQ");
        }
    }

    public boolean isCache(String url) {
        init();
        return cacheSet.contains(url);
    }

    public InputStream getCache(Activity activity, String url) {
        if (!isCache(url)) {
            return null;
        }

        // Zero means no bundled file. Of the six listed URLs only the two case labels below map to
        // a resource, so the other four reach the null return at the check.
        int resId = 0;
        switch (url) {
            case "https://gw.alipayobjects.com/mdn/rms_28b0c5/afts/img/A*iTmdQorS9CgAAAAAAAAAAAAAARQnAQ":
            case "https://gw.alipayobjects.com/os/H5App-BJ/1640939011567-gltf/scene.gltf":
                resId = R.raw.rms_28b0c5;
                break;
        }

        if (resId <= 0) {
            return null;
        }

        // The caller owns the returned stream and must close it.
        return activity.getResources().openRawResource(resId);
    }
}
