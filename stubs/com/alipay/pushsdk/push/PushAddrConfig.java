// Stand-in for the mPaaS push SDK's address settings: keeps the push host and port the app sets.
package com.alipay.pushsdk.push;

public class PushAddrConfig {
    private static volatile String xmppHost;
    private static volatile int xmppPort;

    public static void setDebugXmppHost(String host) {
        xmppHost = host;
    }

    public static void setDebugXmppPort(int port) {
        xmppPort = port;
    }

    public static String getDebugXmppHost() {
        return xmppHost;
    }

    public static int getDebugXmppPort() {
        return xmppPort;
    }
}
