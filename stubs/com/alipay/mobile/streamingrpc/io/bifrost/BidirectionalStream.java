// Stand-in for the streaming-RPC SDK's long-link stream: opened with headers, answered by data or a final error.
package com.alipay.mobile.streamingrpc.io.bifrost;

import com.alipay.mobile.common.amnet.api.model.AcceptedData;

import java.util.Map;

public interface BidirectionalStream {
    interface Callback {
        void onResponse(AcceptedData data);

        void onFailed(int resultCode, String resultMsg);
    }

    void start(String target, Map<String, String> headers);

    void processResponse(AcceptedData data);

    void processFinalError(int resultCode, String resultMsg);
}
