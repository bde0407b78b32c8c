// Stand-in for the amnet long-link SDK's data listener: receives what arrives on a channel.
package com.alipay.mobile.common.amnet.api;

import com.alipay.mobile.common.amnet.api.model.AcceptedData;

import java.util.Map;

public interface AcceptDataListener {
    void onAcceptedDataEvent(AcceptedData data);

    void recycle(byte channel, Map<String, String> header, byte[] body);

    void tell(byte channel, long receiptId, int length, int result);
}
