/*
 * Maps URLs to Activity classes and launches them from a root Activity. Callers register
 * path-to-class pairs, then call route, which checks the thread and the URL host. For native pages
 * it starts the registered Activity for a result, passing the URL query parameters as string
 * extras. goHome relaunches the root Activity's own class on top of its task with a tab id.
 */
package com.beldanex.fans.router;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;

/**
 * 路由器
 *
 * 请始终在主线程内使用router
 *
 * registry android activity注册表，收集所有的app内需要被路由到的activity类型
 *
 */
public class Router {

    /**
     * Keyed by the URI path exactly as registered; registering the same path again replaces the
     * earlier class.
     */
    private Map<String, Class>  registry  = new HashMap<>(32);
    private Activity            rootActivity;

    private DomainManager       domainManager = new DomainManager();

    public Router(Activity rootActivity) {
        this.rootActivity = rootActivity;
    }

    public Activity getRootActivity() {
        return this.rootActivity;
    }


    public void register(String path, Class activityClass) {
        if (path == null || path.length() == 0 || activityClass == null) {
            throw new InvalidParameterException();
        }
        // Only Activity subclasses are stored, so every registry entry can be used in an Intent
        // that starts an Activity.
        if (!Activity.class.isAssignableFrom(activityClass)){
            throw new InvalidParameterException();
        }
        registry.put(path, activityClass);
    }


    /**
     * 将url 映射到一个 native Activity / 一个Nebula activity
     * 功能逻辑：
     *  1. 映射到native
     *  2. 映射到nebula
     *  3. 分别调用其对应的start activity函数
     * @param url
     */
    public void route(String url) throws Exception {
        // Compares the calling thread with the main looper's thread, so routing runs only on the
        // main thread.
        if ( Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new RouteOnChildThreadException();
        }

        if (url == null || url.length() == 0) {
            throw new InvalidParameterException();
        }

        Uri uri = Uri.parse(url);
        if (uri == null) {
            throw new InvalidParameterException();
        }

        // Throws before any launch if the host is empty, denied, or not allowed; a URL with no
        // host gives a null host, rejected as an invalid parameter.
        domainManager.checkPermission(uri.getHost());
        if ( Utils.isNativePage(uri)) {
            startNativeActivity(uri);
        }
        else if (Utils.isNebulaPage(uri)) {
            startNebulaAcitvity(uri);
        }
    }

    /**
     *
     * 启动一个原生活动，使用startActivityForResult，并且处理响应的resultCode
     *
     * 实现功能逻辑：
     *      使用Activity registry，从所有的android activity注册表中，查找到 Activity类
     *      启动activity
     *      启动前绑定url的参数对象
     *      启动activity时，拿resultCode（__arc参数），做一些处理
     *
     * @param uri
     */
    public void startNativeActivity(Uri uri) throws Exception {
        if (uri == null) {
            throw new InvalidParameterException();
        }

        // Only the path is used, so scheme, host and query do not affect the choice; a URL with
        // path /detail finds the class registered as /detail.
        Class activityClass = registry.get(uri.getPath());
        if (activityClass == null ) {
            throw new ActivityNotFoundException();
        }

        Intent intent = new Intent(rootActivity, activityClass);
        Bundle extras = Utils.getExtras(uri);
        if (extras != null ) {
            intent.putExtras(extras);
        }

        // Comes from the __arc query parameter, or -1 when it is absent or unparsable; a negative
        // request code means no result is delivered back to rootActivity.
        int resultCode = Utils.getResultCode(uri);
        rootActivity.startActivityForResult(intent, resultCode);
    }

    public void startNebulaAcitvity(Uri uri) {

    }

    public void goHome(String homeTabId, Bundle extras) {
        if (rootActivity == null) {
            return;
        }
        Intent intent = new Intent(getRootActivity(), rootActivity.getClass());
        // The flags clear any activities above an existing root instance and reuse it, which then
        // receives the tab id through onNewIntent.
        intent.putExtra("home_tab_id", homeTabId);
        // NEW_TASK | SINGLE_TOP | CLEAR_TOP | BROUGHT_TO_FRONT
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtras(extras);
        rootActivity.startActivity(intent);
    }

}
