// Stand-in for the Alibaba cloud-game PaaS facade. init loads the remote plugins through the SDK's own
// plugin manager (CGPluginManager, which reports a failed load to the listeners); the streaming core
// those plugins carry does not run here, so even loaded plugins end in "core unavailable", and prepare
// reports a connect error, as events through the per-game listener registry (CGPaaSListenerAdapter)
// that the app's listeners were added to. Everything else does nothing.
package com.alibaba.cloudgame;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.alibaba.cloudgame.model.CGGamePrepareObj;
import com.alibaba.cloudgame.plugin.CGPluginManager;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.adapter.CGSystemInfoAdapter;
import com.alibaba.cloudgame.service.protocol.CGPaaSListener;
import com.alibaba.cloudgame.service.protocol.CGPaaSListenerProtocol;
import com.alibaba.cloudgame.service.protocol.CGSystemInfoProtocol;
import com.alibaba.cloudgame.service.utils.ContextUtil;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class ACGGamePaaSService {
    public static final String DEFAULT_BIZ_ID = "acg-default-instance";
    public static final String HANDLER_INIT = "init";
    public static final String HANDLER_PREPARE = "prepare";

    private static final CoreManager CORE_MANAGER = new CoreManager();
    private static final ControllerManager CONTROLLER_MANAGER = new ControllerManager();
    private static final InteractManager INTERACT_MANAGER = new InteractManager();

    private static synchronized CGPaaSListenerProtocol listeners() {
        CGPaaSListenerProtocol protocol = CloudGameService.getMultipInstanceService(DEFAULT_BIZ_ID, CGPaaSListenerProtocol.class);
        if (protocol == null) {
            protocol = new CGPaaSListenerAdapter(DEFAULT_BIZ_ID);
            CloudGameService.registerMultipInstanceService(DEFAULT_BIZ_ID, CGPaaSListenerProtocol.class, protocol);
        }
        return protocol;
    }

    public static boolean addListener(CGPaaSListener listener) {
        return listeners().addListener(listener);
    }

    public static boolean removeListener(CGPaaSListener listener) {
        return listeners().removeListener(listener);
    }

    public static CGPluginManager getCGPluginManager() {
        return CGPluginManager.getInstance();
    }

    public static CoreManager getCoreManager() {
        return CORE_MANAGER;
    }

    public static ControllerManager getControllerManager() {
        return CONTROLLER_MANAGER;
    }

    public static InteractManager getInteractManager() {
        return INTERACT_MANAGER;
    }

    public static class CoreManager {
        private final Map<String, Object> config = new HashMap<>();

        public void init(Context context, String appKey, String appSecret, Map<String, ?> params) {
            ContextUtil.setContext(context);
            config.put("appKey", appKey);
            config.put("appSecret", appSecret);
            if (params != null) {
                config.putAll(params);
            }
            if (CloudGameService.getService(CGSystemInfoProtocol.class) == null) {
                CloudGameService.registerService(CGSystemInfoProtocol.class, new CGSystemInfoAdapter());
            }
            CGPluginManager pluginManager = getCGPluginManager();
            pluginManager.init(context);
            addListener(pluginManager);
            pluginManager.loadPlugin(DEFAULT_BIZ_ID, new CGPluginManager.PluginCallBack() {
                @Override
                public void onPluginSuccess() {
                    listeners().onListener(HANDLER_INIT, "onError", "10", "103030", "cloud game core unavailable");
                }

                @Override
                public void onPluginFail(String msg) {
                    // The plugin manager has already told the listeners (onError 103030).
                }
            }, HANDLER_INIT);
        }

        public void refreshConfig(Map<String, ?> params) {
            if (params != null) {
                config.putAll(params);
            }
        }

        public void prepare(CGGamePrepareObj prepareObj) {
            listeners().onListener(HANDLER_PREPARE, "onWarning", "40", "403030", "cloud game stream cannot connect");
        }

        public void initDisplayInfo(Activity activity) {
        }

        public void start(Activity activity, ViewGroup layout) {
        }

        public void stop() {
        }

        public void pause() {
        }

        public void resume() {
        }
    }

    public static class ControllerManager {
        public void setHidConfig(String hid, boolean enable) {
        }

        public boolean defaultTouchEvent(MotionEvent event) {
            return false;
        }
    }

    public static class InteractManager {
        private final JSONObject gamingConfig = new JSONObject();

        public void setGamingConfig(JSONObject config) {
            if (config != null) {
                gamingConfig.putAll(config);
            }
        }
    }
}
