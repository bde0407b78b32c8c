// Stand-in for the amnet long-link SDK's received data: the channel it came on, its payload, and for a stream
// the request it answers (receipt) and the stream's state (2 and above: ended).
package com.alipay.mobile.common.amnet.api.model;

public class AcceptedData {
    public byte channel;
    public byte[] data;
    public long receipt;
    public int streamingState;
}
