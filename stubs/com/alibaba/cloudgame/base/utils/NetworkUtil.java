// Stand-in for the cloud-game SDK's network helper: connectivity from the ConnectivityManager and a
// TCP reachability check. The host that reachability checks fall back to is a setting (system
// property "cloudgame.dns.host"), this machine by default.
package com.alibaba.cloudgame.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;

import java.net.InetSocketAddress;
import java.net.Socket;

public class NetworkUtil {
    public static String getDefaultDnsHost() {
        return System.getProperty("cloudgame.dns.host", "127.0.0.1");
    }

    public static boolean isNetworkConnectedWithoutPing(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Opens a TCP connection to ip:53 (index is the try number, timestamp the timeout in ms). */
    public static Pair<Boolean, Pair<Long, Exception>> checkAccessAble(String ip, int index, int timestamp) {
        long start = System.currentTimeMillis();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip == null ? getDefaultDnsHost() : ip, 53), Math.max(timestamp, 1));
            return new Pair<>(true, new Pair<>(System.currentTimeMillis() - start, null));
        } catch (Exception e) {
            return new Pair<>(false, new Pair<>(System.currentTimeMillis() - start, e));
        }
    }
}
