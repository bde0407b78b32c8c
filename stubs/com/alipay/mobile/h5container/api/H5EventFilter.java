// Stand-in for the H5 container's event filter: the actions a plugin subscribes to in onPrepare.
package com.alipay.mobile.h5container.api;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class H5EventFilter {

    private final Set<String> actions = new LinkedHashSet<>();

    public void addAction(String action) {
        if (action != null) {
            actions.add(action);
        }
    }

    public boolean hasAction(String action) {
        return actions.contains(action);
    }

    public Set<String> actions() {
        return Collections.unmodifiableSet(actions);
    }
}
