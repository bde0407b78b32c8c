/*
 * Runs a registered callback when a page whose URL path matches a registered key starts loading.
 * onPrepare subscribes only to h5PageStarted; handleEvent parses the event's url param, looks up
 * its path in a static map shared by every instance, runs any match, then passes the event on to
 * the superclass.
 */
package com.beldanex.fans.nebula;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 事件观察者管理器
 *
 */
public class EventObserverManager extends H5SimplePlugin {

    @Override
    public void onPrepare(H5EventFilter filter) {
        super.onPrepare(filter);
        // 以下是Nebula内置的事件
        // page状态的事件
        filter.addAction("h5PageStarted");  // page开始加载
    }

    public static String[] getActions() {
        return actions;
    }

    /**
     * Holds the one action that onPrepare adds.
     */
    public static final String[] actions = new String[] {"h5PageStarted"};

    private static Map<String, Runnable> observers = new HashMap<>();

    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        JSONObject param = event.getParam();
        String urlStr = param.getString("url");
        if (urlStr != null) {
            try {
                // java.net.URL also rejects schemes it has no handler for, so such urls never run
                // an observer.
                URL url = new URL(urlStr);

                // 是否跳转到页面
                String mpLink = url.getPath();
                if (observers.containsKey(mpLink)) {
                    observers.get(mpLink).run();
                }
            } catch (MalformedURLException e) {
                // 忽略无效的 URL
            }
        }

        return super.handleEvent(event, context);
    }

    /**
     * 添加页面跳转监听
     *
     * @param link     页面 URL 的 path
     * @param runnable
     */
    public static void addObserver(String link, Runnable runnable) {
        // One observer per path: adding again for the same path replaces the earlier one, which
        // then never runs.
        observers.put(link, runnable);
    }

    /**
     * 移除监听, 一次性监听移除调用
     * @param link
     */
    public static void removeObserver(String link) {
        observers.remove(link);
    }
}
