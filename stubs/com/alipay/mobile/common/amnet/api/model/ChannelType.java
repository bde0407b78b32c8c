// Stand-in for the amnet long-link SDK's channel kinds; only the push channel is told apart here.
package com.alipay.mobile.common.amnet.api.model;

public class ChannelType {
    public static final byte PUSH = 2;

    public static boolean isPush(byte channel) {
        return channel == PUSH;
    }
}
