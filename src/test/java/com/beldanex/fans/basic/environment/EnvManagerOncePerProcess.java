package com.beldanex.fans.basic.environment;

import android.content.BroadcastReceiver;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.beldanex.fans.basic.event.AppEventListener;
import com.beldanex.fans.basic.event.AppEventManager;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * The app's start (FansApplication.onCreate, EnvManager.init) runs once per process, but Robolectric runs every test's
 * start in one process, whose static AppEventManager and LocalBroadcastManager keep what earlier starts added. Before
 * each test's start this drops EnvManager's listeners and receivers, so each test has those of its own start only, as a
 * new process does, and no earlier test's home page leaves a switch request or a background exit behind.
 */
public class EnvManagerOncePerProcess implements TestEnvironmentLifecyclePlugin {

    private static boolean ofEnvManager(Object o) {
        return o.getClass().getName().startsWith(EnvManager.class.getName() + "$");
    }

    @Override
    public void onSetupApplicationState() {
        Map<?, Set<AppEventListener>> listeners = ReflectionHelpers.getField(AppEventManager.getInstance(), "eventListMap");
        for (Set<AppEventListener> kind : listeners.values()) {
            kind.removeIf(EnvManagerOncePerProcess::ofEnvManager);
        }
        ReflectionHelpers.setField(EnvManager.getInstance(), "homePageListenersAdded", false);
        LocalBroadcastManager broadcasts = ReflectionHelpers.getStaticField(LocalBroadcastManager.class, "mInstance");
        if (broadcasts != null) {
            ReflectionHelpers.<ArrayList<?>>getField(broadcasts, "mPendingBroadcasts").clear();
            Map<BroadcastReceiver, ?> receivers = ReflectionHelpers.getField(broadcasts, "mReceivers");
            for (BroadcastReceiver receiver : new ArrayList<>(receivers.keySet())) {
                if (ofEnvManager(receiver)) {
                    broadcasts.unregisterReceiver(receiver);
                }
            }
        }
    }
}
