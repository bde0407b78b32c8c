// Stand-in for the amnet long-link SDK's handshake models: the server's answer carries the client's address.
package com.alipay.mobile.common.transportext.amnet;

public class Initialization {
    public static class RspInit {
        public String clientIp;
    }
}
