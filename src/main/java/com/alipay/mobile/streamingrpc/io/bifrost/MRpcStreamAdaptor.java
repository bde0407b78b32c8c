/*
 * Keeps one process-wide registry of bidirectional streaming RPC streams, keyed by int id, and
 * routes network events to them. getInstance builds the single adaptor, and its constructor
 * registers one ReaderListener for both general events and accepted streaming data. newMRpcStream
 * creates a stream with a fresh RPC id, stores it and turns local keep-alive on. The listener
 * finds streams by each event's receipt, passes them data or final errors, and removes them when
 * they end or fail. Keep-alive is switched off once the last stream is gone.
 */
package com.alipay.mobile.streamingrpc.io.bifrost;

import android.annotation.TargetApi;

import com.alipay.mobile.common.amnet.api.AmnetListenerAdpter;
import com.alipay.mobile.common.amnet.api.model.AcceptedData;
import com.alipay.mobile.common.transport.rpc.RpcCommUtils;
import com.alipay.mobile.common.transport.utils.LogCatUtil;
import com.alipay.mobile.common.transportext.amnet.Initialization;
import com.alipay.mobile.common.transportext.biz.mmtp.amnetadapt.AmnetHelper;
import com.alipay.mobile.common.transportext.biz.mmtp.amnetlocaladapt.AmnetLocalAliveManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class MRpcStreamAdaptor {
    private static final String TAG = "MRpcStreamAdaptor";

    private static volatile MRpcStreamAdaptor STREAM_ADAPTOR;
    /**
     * Holds each live stream from creation until a final-state data event, a final error or an
     * explicit removeStream; hasStreamingRunning is true exactly while it is non-empty.
     */
    private Map<Integer, BidirectionalStream> streamMap = Collections.synchronizedMap(new HashMap<Integer, BidirectionalStream>());

    private int connectionState = -1;
    /**
     * Set by restrict to the current time plus the given delay in milliseconds, and -1 until then;
     * restrict(30, msg) at time T stores T + 30000.
     */
    private long limitingEndTime = -1;
    private String limitPrompt = "";
    private String clientIp = "";

    private ReaderListener readerListener = null;

    private MRpcStreamAdaptor() {
        init();
    }

    /**
     * Runs only under newMRpcStream's lock. The generated RPC id is both the stream's id and its
     * map key, which the listener later matches against an event's receipt. Keep-alive is set on
     * every creation, not only the first.
     */
    private BidirectionalStream createStream(Executor executor, BidirectionalStream.Callback callback) {
        int streamId = RpcCommUtils.generateRpcId();
        BifrostBidirectionalStream bidiStream = new BifrostBidirectionalStream(executor, callback, streamId);
        streamMap.put(streamId, bidiStream);
        AmnetLocalAliveManager.getInstance().setKeepAlive(true);
        LogCatUtil.info(TAG, "[createStream] streamId=[ " + streamId + "]");
        return bidiStream;
    }

    public static MRpcStreamAdaptor getInstance() {
        if (STREAM_ADAPTOR != null) {
            return STREAM_ADAPTOR;
        }

        synchronized (MRpcStreamAdaptor.class) {
            if (STREAM_ADAPTOR != null) {
                return STREAM_ADAPTOR;
            }

            STREAM_ADAPTOR = new MRpcStreamAdaptor();
        }

        return STREAM_ADAPTOR;
    }

    @TargetApi(9)
    private void init() {
        // The same listener instance is registered twice so that connection events and streaming
        // data both reach it; init runs only from the private constructor, so this happens once
        // per adaptor.
        AmnetHelper.getAmnetManager().addGeneraEventListener(getReaderListener());
        AmnetHelper.getAmnetManager().setStreamingAcceptDataListener(getReaderListener());
    }

    public ReaderListener getReaderListener() {
        if (readerListener != null) {
            return readerListener;
        }

        synchronized (this) {
            if (readerListener != null) {
                return readerListener;
            }

            readerListener = new ReaderListener();
            return readerListener;
        }
    }

    public synchronized BidirectionalStream getStream(int streamId) {
        return streamMap.get(streamId);
    }

    public synchronized boolean hasStreamingRunning() {
        return !streamMap.isEmpty();
    }

    public synchronized BidirectionalStream newMRpcStream(Executor executor, BidirectionalStream.Callback callback) {
        return createStream(executor, callback);
    }

    /**
     * An unknown id does no harm: remove returns null and only the log shows it. Keep-alive goes
     * off only when this removal empties the map, and exceptions are logged instead of thrown so
     * listener callbacks carry on.
     */
    public synchronized void removeStream(int streamId) {
        try {
            BidirectionalStream removedStream = streamMap.remove(streamId);
            LogCatUtil.info(TAG, "[removeStream] streamId=[" + streamId + "], OK?:" + (removedStream != null));

            if (streamMap.isEmpty()) {
                AmnetLocalAliveManager.getInstance().setKeepAlive(false);
            }
        } catch (Throwable throwable) {
            LogCatUtil.warn(TAG, "[removeStream] streamId=[" + streamId + "], Exception: " + throwable.toString());
        }
    }

    public class ReaderListener extends AmnetListenerAdpter {
        private Map<String, Double> logReport = Collections.synchronizedMap(new HashMap<String, Double>(5));

        @Override
        public void change(int connectionState) {
            LogCatUtil.debug(TAG, "ReaderListener#change");
            MRpcStreamAdaptor.this.connectionState = connectionState;
        }

        @Override
        public void notifyInitResponse(Initialization.RspInit response) {
            LogCatUtil.debug(TAG, "ReaderListener#notifyInitResponse, clientIp=" + response.clientIp);
            MRpcStreamAdaptor.this.clientIp = response.clientIp;
        }

        @Override
        public void panic(int kind, String msg) {
            LogCatUtil.debug(TAG, "ReaderListener#panic");
        }

        @Override
        public void report(String key, double value) {
            LogCatUtil.debug(TAG, "ReaderListener#report,key:" + key + ",val:" + value);
            this.logReport.put(key, value);
        }

        @Override
        public void restrict(int timeInS, String msg) {
            LogCatUtil.info(TAG, "ReaderListener#restrict delay=[" + timeInS + "] inf=[" + msg + "]");
            MRpcStreamAdaptor.this.limitingEndTime = System.currentTimeMillis() + timeInS * 1000;
            MRpcStreamAdaptor.this.limitPrompt = msg;
        }

        @Override
        public void touch(int kind, String host, String ip, String ua, String rua) {
            LogCatUtil.debug(TAG, "ReaderListener#touch, TargetHost:" + ip + ",channelSelect=" + kind);
        }

        @Override
        public void onFinalErrorEvent(long receipt, int resultCode, String resultMsg, Map<String, String> responseHeaders) {
            // The receipt carries the stream id, and the cast keeps its low 32 bits, so receipt 42
            // finds stream 42; events for ids no longer in the map are logged and dropped.
            int streamId = (int) receipt;

            BidirectionalStream stream = getStream(streamId);
            if (stream == null) {
                LogCatUtil.warn(TAG, "ReaderListener#onFinalErrorEvent cannot find stream:" + receipt);
                return;
            }

            stream.processFinalError(resultCode, resultMsg);
            //errored stream should be removed
            removeStream(streamId);
        }

        @Override
        public void onAcceptedDataEvent(AcceptedData acceptedData) {
            int streamId = (int) acceptedData.receipt;

            BidirectionalStream stream = getStream(streamId);
            if (stream == null) {
                LogCatUtil.warn(TAG, "ReaderListener#onAcceptedDataEvent cannot find stream:" + acceptedData.receipt);
                return;
            }

            stream.processResponse(acceptedData);
            //表示已经收完了该stream对应的所有返回（可能是多个帧组成），就可以将其删除了
            if (acceptedData.streamingState >= 2) {
                removeStream(streamId);
            }
        }
    }
}
