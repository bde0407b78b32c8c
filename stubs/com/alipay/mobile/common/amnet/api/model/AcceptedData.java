// Stand-in for the amnet long-link SDK's received data: the channel it came on and its payload.
package com.alipay.mobile.common.amnet.api.model;

public class AcceptedData {
    public byte channel;
    public byte[] data;
}
