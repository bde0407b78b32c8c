// Stand-in for the H5 container's plugins of one page: instances of the registered classes (an Ariver bridge
// extension through BridgeExtensionPlugin), each prepared with its filter.
package com.alipay.mobile.nebulacore.plugin;

import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5Plugin;
import com.alipay.mobile.nebula.util.H5Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class H5PluginSet {

    private static final String TAG = "H5PluginSet";
    /** Plugins of scope "service" live once for the whole process. */
    private static final Map<String, H5Plugin> SERVICE_PLUGINS = new HashMap<>();

    private static final class Prepared {
        final H5Plugin plugin;
        final H5EventFilter filter = new H5EventFilter();
        final H5PluginRegistry.Entry entry;
        final boolean shared;

        Prepared(H5Plugin plugin, H5PluginRegistry.Entry entry, boolean shared) {
            this.plugin = plugin;
            this.entry = entry;
            this.shared = shared;
            plugin.onPrepare(filter);
        }

        boolean accepts(String action) {
            return filter.hasAction(action) || entry.actions.contains(action);
        }
    }

    private final List<Prepared> plugins = new ArrayList<>();

    public H5PluginSet() {
        for (H5PluginRegistry.Entry entry : H5PluginRegistry.entries()) {
            boolean shared = "service".equals(entry.scope);
            H5Plugin plugin = shared ? servicePlugin(entry.className) : newPlugin(entry.className);
            if (plugin != null) {
                plugins.add(new Prepared(plugin, entry, shared));
            }
        }
    }

    private static synchronized H5Plugin servicePlugin(String className) {
        H5Plugin plugin = SERVICE_PLUGINS.get(className);
        if (plugin == null) {
            plugin = newPlugin(className);
            if (plugin != null) {
                SERVICE_PLUGINS.put(className, plugin);
            }
        }
        return plugin;
    }

    private static H5Plugin newPlugin(String className) {
        try {
            Object instance = Class.forName(className).getDeclaredConstructor().newInstance();
            if (instance instanceof BridgeExtension) {
                return new BridgeExtensionPlugin((BridgeExtension) instance);
            }
            return (H5Plugin) instance;
        } catch (Exception | LinkageError e) {
            H5Log.e(TAG, "cannot create plugin " + className, e);
            return null;
        }
    }

    /**
     * Offers the event first to every plugin's interceptEvent, then to handleEvent in turn; the first
     * plugin that answers true takes it. Returns whether a plugin took the event.
     */
    public boolean dispatch(H5Event event, H5BridgeContext context) {
        List<Prepared> matching = new ArrayList<>();
        for (Prepared prepared : plugins) {
            if (prepared.accepts(event.getAction())) {
                matching.add(prepared);
            }
        }
        for (Prepared prepared : matching) {
            if (prepared.plugin.interceptEvent(event, context)) {
                return true;
            }
        }
        for (Prepared prepared : matching) {
            if (prepared.plugin.handleEvent(event, context)) {
                return true;
            }
        }
        return false;
    }

    public void release() {
        for (Prepared prepared : plugins) {
            if (!prepared.shared) {
                prepared.plugin.onRelease();
            }
        }
        plugins.clear();
    }
}
