// Stand-in for the H5 container's plugin configuration: the plugins registered by class name with their actions.
package com.alipay.mobile.nebulacore.plugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class H5PluginRegistry {

    /** One registered plugin class: its scope ("page", "session" or "service") and its actions. */
    public static final class Entry {
        public final String className;
        public final String scope;
        public final Set<String> actions;

        Entry(String className, String scope, Set<String> actions) {
            this.className = className;
            this.scope = scope;
            this.actions = Collections.unmodifiableSet(actions);
        }
    }

    private static final Map<String, Entry> ENTRIES = new LinkedHashMap<>();

    private H5PluginRegistry() {
    }

    /** Registering a class again replaces its actions. */
    public static synchronized void register(String className, String scope, String[] actions) {
        if (className == null) {
            return;
        }
        Set<String> set = new LinkedHashSet<>();
        if (actions != null) {
            set.addAll(Arrays.asList(actions));
        }
        ENTRIES.put(className, new Entry(className, scope == null ? "page" : scope, set));
    }

    public static synchronized void unregister(String className) {
        ENTRIES.remove(className);
    }

    public static synchronized List<Entry> entries() {
        return new ArrayList<>(ENTRIES.values());
    }

    /** The classes registered for an action, in registration order. */
    public static synchronized List<String> classesFor(String action) {
        List<String> result = new ArrayList<>();
        for (Entry entry : ENTRIES.values()) {
            if (entry.actions.contains(action)) {
                result.add(entry.className);
            }
        }
        return result;
    }
}
