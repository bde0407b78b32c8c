/*
 * Chooses which gateway the app uses and refreshes that choice from a remote switch server. On
 * cold startup it reads the stored flag and sets useNewMpaas. It copies cookies from the other
 * gateway when the chosen one has none, then listens for page-finished broadcasts. Each home-page
 * load posts the session id to the switch server, whose reply overwrites the stored flag, and
 * records the gateway in use under LAST. A changed flag takes effect only after the process exits
 * while in the background and is started cold again.
 */
package com.beldanex.fans.basic.environment;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.common.transport.http.CookieAccessHelper;
import com.alipay.mobile.common.transport.http.GwCookieCacheHelper;
import com.alipay.mobile.common.transport.utils.MiscUtils;
import com.alipay.mobile.common.transport.utils.MpaasPropertiesUtil;
import com.beldanex.fans.basic.event.AppEvent;
import com.beldanex.fans.basic.event.AppEventListener;
import com.beldanex.fans.basic.event.AppEventManager;
import com.beldanex.fans.basic.http.CallBackUtil;
import com.beldanex.fans.basic.http.HttpUtil;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.basic.util.ForegroundMonitor;
import com.beldanex.fans.basic.util.StringUtils;
import com.beldanex.fans.foundation.storage.KvStorage;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class EnvManager {

    /**
     * Only the cold-startup listener writes this, and only to true, so it keeps the startup choice
     * for the whole process.
     */
    private boolean useNewMpaas = false;

    /**
     * Keeps the hotStartup and enterBackground listeners from being added again on every home-page
     * load.
     */
    private boolean homePageListenersAdded = false;


    private static class SingletonHolder {
        private static final EnvManager INSTANCE = new EnvManager();
    }

    public static EnvManager getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    private EnvManager() {
    }

    public void init() {
        AppEventListener listener = new AppEventListener() {
            @Override
            public void onAppEvent(AppEvent event) {
                // Holds what the last switch-server reply stored, possibly from an earlier run.
                String configValue= KvStorage.getInstance(Env.SP.NAME).getString(Env.Body.KEY);
                if(StringUtils.equalsIgnoreCase("true", configValue)){
                    useNewMpaas =true;
                }

                try {
                    String url = Env.DEFAULT_RPCGW;
                    // An empty flag, as before any reply was stored, skips cookie migration
                    // entirely.
                    if (!StringUtils.isEmpty(configValue)) {
                        String cookiePub = CookieAccessHelper.getCookie(url, BaseUtil.getApplication());
                        String cookiePri = CookieAccessHelper.getCookie(Env.Config.mpaasapi, BaseUtil.getApplication());

                        // 将另一网关的 cookie 迁移到当前使用的网关
                        String cookieStr = useNewMpaas && StringUtils.isEmpty(cookiePri) ? cookiePub : "";
                        // With a stored "true" and no mpaasapi cookie, the DEFAULT_RPCGW cookie is
                        // taken. With any other value and no DEFAULT_RPCGW cookie, the mpaasapi
                        // cookie is taken. Otherwise cookieStr stays empty and nothing is copied.
                        cookieStr = !useNewMpaas && StringUtils.isEmpty(cookiePub) ? cookiePri : cookieStr;

                        if (!StringUtils.isEmpty(cookieStr)) {
                            Map<String, String> map = new HashMap<>();
                            GwCookieCacheHelper.cookieStringToMap(cookieStr, map);
                            // "true" targets the mpaasapi top domain and "false" targets the
                            // DEFAULT_RPCGW one; any other stored value leaves the domain empty.
                            url = "";
                            if (StringUtils.equalsIgnoreCase("true", configValue)) {
                                url = MiscUtils.getTopDomain(Env.Config.mpaasapi);
                            } else if (StringUtils.equalsIgnoreCase("false", configValue)) {
                                url = MiscUtils.getTopDomain(Env.DEFAULT_RPCGW);
                            }
                            GwCookieCacheHelper.setCookies(url, map);
                        }
                    }
                } catch (Exception e) {

                }
                // Registered only after the cold-startup event, so home-page detection starts once
                // the gateway choice is settled.
                registerHomePageBroadcastReceiver();
            }
        };
        AppEventManager.getInstance().addListener(AppEvent.Kind.coldStartup, listener);
    }



    /**
     * The first call adds the hotStartup and enterBackground listeners; repeated home-page loads
     * add no more.
     */
    public void onHomePageFinished() {
        // Runs on every home-page load, before the one-time guard below.
        fetchConfig();
        // Records "pri" when this process uses the new gateway, "pub" otherwise.
        KvStorage.getInstance(Env.SP.NAME).put(Env.Cloud.LAST, useNewMpaas ? Env.Cloud.PRI:Env.Cloud.PUB);
        if (homePageListenersAdded) {
            return;
        }
        homePageListenersAdded = true;
        AppEventManager.getInstance().addListener(AppEvent.Kind.hotStartup, new AppEventListener() {
            @Override
            public void onAppEvent(AppEvent event) {
                fetchConfig();
            }
        });
        AppEventManager.getInstance().addListener(AppEvent.Kind.enterBackground, new AppEventListener() {
            @Override
            public void onAppEvent(AppEvent event) {
                // Exits only when the stored flag disagrees with the in-memory one and the app is
                // still not in the foreground, so the next launch is a cold start that applies the
                // stored flag.
                if(getInstance().appNeedRestart()){
                    if(!ForegroundMonitor.getInstance().isForeground()){
                        System.exit(0);
                    }
                }
            }
        });
    }

    /**
     * Each call registers a separate receiver for the page-finished action; with no Application it
     * returns without registering.
     */
    public void registerHomePageBroadcastReceiver() {
        final Application app = BaseUtil.getApplication();
        if (app == null) {
            return;
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String url = intent.getStringExtra("url");
                // Loads of other pages are ignored; only the home-page URL triggers a config
                // fetch.
                if (!isHomePage(url)) {
                    return;
                }
                // 加载完成，通知发送切流请求
                onHomePageFinished();
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("NEBULANOTIFY_page_finished"));
    }


    /**
     * Synchronized so home-page and hot-startup calls build their requests one at a time; the post
     * itself completes asynchronously.
     */
    public synchronized void fetchConfig() {
        JSONObject cookieJson = new JSONObject();
        try {
            Map<String, Map<String, String>> cookieCacheMaps = GwCookieCacheHelper.cookieCacheMaps;
            // A later host's sessionId overwrites an earlier one; if no host has one, the body
            // sent is "{}".
            for (String host : cookieCacheMaps.keySet()) {
                Map<String, String> stringStringMap = cookieCacheMaps.get(host);
                if (stringStringMap != null) {
                    String sessionId = stringStringMap.get("sessionId");
                    if (!StringUtils.isEmpty(sessionId)) {
                        cookieJson.put("sessionId", sessionId);
                    }
                }
            }
        }catch (Exception e){}
        String serverUrl = Env.ServerUrl.PROD;
        String curentWorkspace = MpaasPropertiesUtil.getWorkspaceId(BaseUtil.getBaseContext());
        if(StringUtils.equals("dev", curentWorkspace)){
            serverUrl = Env.ServerUrl.DEV;
        }else if(StringUtils.equals("pre", curentWorkspace)){
            serverUrl = Env.ServerUrl.PRE;
        }
        post(serverUrl + Env.COMMON_PATH, cookieJson.toString());
    }

    private void post(String postUrl, String postParam) {
        // On failure nothing is stored, so the previous flag stays in effect.
        HttpUtil.postJson(postUrl, postParam, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {

            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = JSON.parseObject(response);
                    // Stores the string value as sent; a missing field stores null, which then
                    // counts as no restart needed.
                    KvStorage.getInstance(Env.SP.NAME).put(Env.Body.KEY,json.getString(Env.Body.KEY));
                } catch (Exception e) {
                }
            }
        });
    }

    public void setUseNewMpaas(boolean use) {

    }

    /**
     * Both host and path must match, ignoring case; a query or fragment, as in
     * "/www/index.html?a=1", does not prevent a match.
     */
    private boolean isHomePage(String url) {
        if (url == null) {
            return false;
        }
        // A malformed url is not the home page.
        URI uri;
        try {
            uri = URI.create(url);
        } catch (IllegalArgumentException e) {
            return false;
        }
        return "00000000.pages.example".equalsIgnoreCase(uri.getHost())
                && "/www/index.html".equalsIgnoreCase(uri.getPath());
    }

    public boolean isUseNewMpaas() {
        return useNewMpaas;
    }
    /**
     * Compares "true" or "false" with the stored string; an absent stored value needs no restart,
     * while an unexpected stored value counts as needing a restart.
     */
    public boolean appNeedRestart(){
        String stored = KvStorage.getInstance(Env.SP.NAME).getString(Env.Body.KEY);
        // Example: useNewMpaas false with stored "true" returns true, with stored "false" returns
        // false, and with an empty store returns false.
        return !StringUtils.isEmpty(stored) && !StringUtils.equals(String.valueOf(isUseNewMpaas()),stored);
    }

}
