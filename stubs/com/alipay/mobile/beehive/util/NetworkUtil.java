// Stand-in for the mPaaS beehive network helper: keeps network listeners and tells them when the
// active network type changes (Android's connectivity broadcast, watched while any listener is
// registered). Types are ConnectivityManager's TYPE_* values, -1 for no network.
package com.alipay.mobile.beehive.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alipay.mobile.framework.LauncherApplicationAgent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkUtil {

    public interface NetworkListener {
        void onNetworkChanged(int preNetworkType, int curNetworkType);
    }

    private static final NetworkUtil INSTANCE = new NetworkUtil();

    private final List<NetworkListener> listeners = new CopyOnWriteArrayList<>();
    private BroadcastReceiver receiver;
    private int networkType = -1;

    public static NetworkUtil getInstance() {
        return INSTANCE;
    }

    public synchronized void addListener(NetworkListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        Context context = LauncherApplicationAgent.getInstance().getApplicationContext();
        if (receiver == null && context != null) {
            networkType = currentType(context);
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    int type = currentType(c);
                    if (type != networkType) {
                        int pre = networkType;
                        networkType = type;
                        for (NetworkListener l : listeners) {
                            l.onNetworkChanged(pre, type);
                        }
                    }
                }
            };
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public synchronized void removeListener(NetworkListener listener) {
        listeners.remove(listener);
        Context context = LauncherApplicationAgent.getInstance().getApplicationContext();
        if (listeners.isEmpty() && receiver != null && context != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private static int currentType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : -1;
    }
}
