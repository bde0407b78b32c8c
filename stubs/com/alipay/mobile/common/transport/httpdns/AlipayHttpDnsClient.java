// Stand-in for the mPaaS HTTP DNS client: resolves names through the system resolver (there is no
// HTTP DNS server here).
package com.alipay.mobile.common.transport.httpdns;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class AlipayHttpDnsClient {
    private static final AlipayHttpDnsClient INSTANCE = new AlipayHttpDnsClient();

    public static AlipayHttpDnsClient getDnsClient() {
        return INSTANCE;
    }

    public InetAddress[] getAllByName(String host) throws UnknownHostException {
        return InetAddress.getAllByName(host);
    }
}
