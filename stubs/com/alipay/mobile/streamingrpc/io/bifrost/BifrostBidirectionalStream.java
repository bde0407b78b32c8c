// Stand-in for the streaming-RPC SDK's long-link stream: its request goes to the amnet manager under the stream's
// id, and what comes back for that id reaches the callback on the stream's executor.
package com.alipay.mobile.streamingrpc.io.bifrost;

import com.alipay.mobile.common.amnet.api.model.AcceptedData;
import com.alipay.mobile.common.transportext.biz.mmtp.amnetadapt.AmnetHelper;

import java.util.Map;
import java.util.concurrent.Executor;

public class BifrostBidirectionalStream implements BidirectionalStream {
    private final Executor executor;
    private final Callback callback;
    private final int streamId;

    public BifrostBidirectionalStream(Executor executor, Callback callback, int streamId) {
        this.executor = executor;
        this.callback = callback;
        this.streamId = streamId;
    }

    @Override
    public void start(String target, Map<String, String> headers) {
        AmnetHelper.getAmnetManager().postStream(streamId, target);
    }

    @Override
    public void processResponse(final AcceptedData data) {
        executor.execute(() -> callback.onResponse(data));
    }

    @Override
    public void processFinalError(final int resultCode, final String resultMsg) {
        executor.execute(() -> callback.onFailed(resultCode, resultMsg));
    }
}
