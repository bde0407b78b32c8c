// Stand-in for the container's Ariver bridge: runs a BridgeExtension as a page plugin. Its @ActionFilter methods
// are the actions; parameters are bound from the call's params (@BindingParam), the page (@BindingNode) and the
// call's callback (@BindingCallback); @ThreadType(NETWORK/IO) actions run off the main thread; an @AutoCallback
// action's returned response is its answer.
package com.alipay.mobile.nebulacore.plugin;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5Plugin;
import com.alipay.mobile.nebula.util.H5Log;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BridgeExtensionPlugin implements H5Plugin {
    private static final String TAG = "BridgeExtensionPlugin";
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    private final BridgeExtension extension;
    private final Map<String, Method> actions = new HashMap<>();

    public BridgeExtensionPlugin(BridgeExtension extension) {
        this.extension = extension;
        for (Method method : extension.getClass().getMethods()) {
            if (method.isAnnotationPresent(ActionFilter.class)) {
                actions.put(method.getName(), method);
            }
        }
        extension.onInitialized();
    }

    @Override
    public void onPrepare(H5EventFilter filter) {
        for (String action : actions.keySet()) {
            filter.addAction(action);
        }
    }

    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext context) {
        return false;
    }

    @Override
    public boolean handleEvent(final H5Event event, final H5BridgeContext context) {
        final Method method = actions.get(event.getAction());
        if (method == null) {
            return false;
        }
        final Object[] args = bind(method, event, context);
        if (args == null) {
            context.sendError(event, H5Event.Error.INVALID_PARAM);
            return true;
        }
        ThreadType threadType = method.getAnnotation(ThreadType.class);
        if (threadType != null && (threadType.value() == ExecutorType.NETWORK || threadType.value() == ExecutorType.IO)) {
            BACKGROUND.execute(() -> invoke(method, args, event, context));
        } else {
            invoke(method, args, event, context);
        }
        return true;
    }

    private void invoke(Method method, Object[] args, H5Event event, H5BridgeContext context) {
        try {
            Object result = method.invoke(extension, args);
            if (result instanceof BridgeResponse) {
                context.sendBridgeResult(((BridgeResponse) result).get());
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            H5Log.e(TAG, "action failed " + event.getAction(), e);
            context.sendError(event, H5Event.Error.UNKNOWN_ERROR);
        }
    }

    /** The arguments of the action, or null when a required param is missing. */
    private Object[] bind(Method method, H5Event event, final H5BridgeContext context) {
        Class<?>[] types = method.getParameterTypes();
        Annotation[][] annotations = method.getParameterAnnotations();
        Object[] args = new Object[types.length];
        JSONObject param = event.getParam();
        for (int i = 0; i < types.length; i++) {
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof BindingParam) {
                    BindingParam binding = (BindingParam) annotation;
                    if (binding.required() && !param.containsKey(binding.value())) {
                        return null;
                    }
                    args[i] = value(param, binding.value(), types[i]);
                } else if (annotation instanceof BindingNode && types[i] == Page.class) {
                    final H5Page page = event.getH5page();
                    args[i] = (Page) () -> (eventName, data, callback) -> {
                        if (page != null && page.getBridge() != null) {
                            page.getBridge().sendDataWarpToWeb(eventName, data,
                                    callback == null ? null : callback::onCallBack);
                        }
                    };
                } else if (annotation instanceof BindingCallback) {
                    args[i] = (BridgeCallback) (data, keep) -> context.sendBridgeResult(data);
                }
            }
        }
        return args;
    }

    private static Object value(JSONObject param, String name, Class<?> type) {
        if (type == int.class) {
            return param.getIntValue(name);
        } else if (type == boolean.class) {
            return param.getBooleanValue(name);
        } else if (type == JSONObject.class) {
            return param.getJSONObject(name);
        } else if (type == String.class) {
            return param.getString(name);
        }
        return param.getObject(name, type);
    }

    @Override
    public void onRelease() {
        extension.onFinalized();
    }
}
