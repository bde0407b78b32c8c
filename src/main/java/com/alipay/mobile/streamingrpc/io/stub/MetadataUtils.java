/*
 * Supplies three client interceptors that each wrap a new call in a forwarding call. The header
 * interceptor fills the outgoing headers at start. It adds the caller's extra entries, per-call
 * user headers from the call options, cookie and authorization values, app id, timestamp, device
 * id and a signature. The capturing interceptor records the response headers and trailers it sees.
 * The log interceptor counts messages, bytes and timings over the life of a call. It reads routing
 * values from headers and trailers, tries a login on an unauthenticated close, and uploads one
 * monitor record when the call closes.
 */
package com.alipay.mobile.streamingrpc.io.stub;

import com.alipay.mobile.common.netsdkextdependapi.monitorinfo.MonitorLoggerModel;
import com.alipay.mobile.common.transport.monitor.MonitorLoggerUtils;
import com.alipay.mobile.common.transport.utils.LogCatUtil;
import com.alipay.mobile.streamingrpc.io.grpc.CallOptions;
import com.alipay.mobile.streamingrpc.io.grpc.Channel;
import com.alipay.mobile.streamingrpc.io.grpc.ClientCall;
import com.alipay.mobile.streamingrpc.io.grpc.ClientInterceptor;
import com.alipay.mobile.streamingrpc.io.grpc.ExperimentalApi;
import com.alipay.mobile.streamingrpc.io.grpc.ForwardingClientCall;
import com.alipay.mobile.streamingrpc.io.grpc.ForwardingClientCallListener;
import com.alipay.mobile.streamingrpc.io.grpc.Metadata;
import com.alipay.mobile.streamingrpc.io.grpc.MethodDescriptor;
import com.alipay.mobile.streamingrpc.io.grpc.Status;
import com.alipay.mobile.streamingrpc.io.internal.GrpcUtil;
import com.squareup.wire.Message;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Utility methods for working with {@link Metadata}.
 */
public final class MetadataUtils {

    private MetadataUtils() {

    }

    /**
     * Create a {@link ClientInterceptor} for attaching {@link Metadata} headers.
     *
     * @param extraHeaders the headers to attach to client calls.
     */
    public static ClientInterceptor newAttachHeadersInterceptor(Metadata extraHeaders) {
        return new HeaderAttachingClientInterceptor(extraHeaders);
    }

    /**
     * Create a {@link ClientInterceptor} that captures the response headers and trailers.
     */
    public static ClientInterceptor newCaptureMetadataInterceptor() {
        return new MetadataCapturingClientInterceptor();
    }

    public static ClientInterceptor newLogInterceptor() {
        return new LogClientInterceptor();
    }

    /**
     * Binds a {@link Metadata} with stub. A header interceptor will be applied.
     */
    @ExperimentalApi("https://github.com/grpc/grpc-java/issues/1789")
    public static <T extends AbstractStub<T>> T attachHeaders(
            T stub, Metadata extraHeaders) {
        // The interceptor applies only to calls made through the stub returned by
        // withInterceptors, not through the stub passed in.
        return stub.withInterceptors(newAttachHeadersInterceptor(extraHeaders));
    }

    /**
     * Adds request headers to every call it intercepts; the header values are computed in start,
     * not when the call is created.
     */
    public static final class HeaderAttachingClientInterceptor implements ClientInterceptor {
        /**
         * Created empty on the first intercepted call if null. Each call gets its own copy, and
         * that call's user headers are added to the copy only.
         */
        private Metadata extraHeaders;
        public HeaderAttachingClientInterceptor(Metadata extraHeaders) {
            this.extraHeaders = extraHeaders;
        }

        @Override
        public <ReqT, RespT> ClientCall<ReqT, RespT> interceptCall(
                MethodDescriptor<ReqT, RespT> method, CallOptions callOptions, Channel next) {
            //get path
            String path = "/" + method.getFullMethodName();

            if (this.extraHeaders == null) {
                this.extraHeaders = new Metadata();
            }
            Metadata callHeaders = new Metadata();
            callHeaders.merge(this.extraHeaders);

            //get user private header
            Map<String, String> userHeaders = callOptions.getOption(GrpcUtil.BIF_ANNOTATION_KEY);
            // Each entry of the option map becomes an ASCII header; a null map adds nothing.
            if (userHeaders != null) {
                Set<String> keys = userHeaders.keySet();
                Iterator<String> itr = keys.iterator();
                while (itr.hasNext()) {
                    String key = itr.next();
                    callHeaders.put(Metadata.Key.of(key, Metadata.ASCII_STRING_MARSHALLER), userHeaders.get(key));
                }
            }

            // The wrapper does all header work in start, so the timestamp and signature are taken
            // when the call begins.
            return new HeaderAttachingClientCall<>(next.newCall(method, callOptions), path, callHeaders);
        }

        public final class HeaderAttachingClientCall<ReqT, RespT>
                extends ForwardingClientCall.SimpleForwardingClientCall<ReqT, RespT> {
            /**
             * The path of the method this call was created for, which start signs.
             */
            private final String path;
            /**
             * The interceptor's headers plus this call's own user headers.
             */
            private final Metadata extraHeaders;
            public HeaderAttachingClientCall(ClientCall<ReqT, RespT> call, String path, Metadata extraHeaders) {
                super(call);
                this.path = path;
                this.extraHeaders = extraHeaders;
            }

            @Override
            public void start(Listener<RespT> responseListener, Metadata headers) {
                // interceptCall always passes a Metadata, so this branch normally runs.
                if (extraHeaders != null) {
                    headers.merge(extraHeaders);
                }

                //update cookie
                String cookie = AuthUtils.getCookie();
                // Without a cookie, neither the cookie nor the authorization header is sent.
                if (cookie != null) {
                    //update authorization
                    int idx = cookie.indexOf("=");
                    // Authorization takes everything after the first '='. For cookie "sid=abc",
                    // idx is 3 and the header is "x-sid abc". A cookie with no '=' sends only the
                    // cookie header.
                    if (idx >= 0) {
                        String auth = "x-sid " + cookie.substring(idx + 1);
                        headers.put(Metadata.Key.of("authorization", Metadata.ASCII_STRING_MARSHALLER), auth);
                    }
                    headers.put(Metadata.Key.of("cookie", Metadata.ASCII_STRING_MARSHALLER), cookie);
                }

                // One timestamp feeds both x-ant-ts and the signed string, so the two always
                // match.
                String ts = String.valueOf(System.currentTimeMillis());
                headers.put(Metadata.Key.of("x-ant-appid", Metadata.ASCII_STRING_MARSHALLER), AuthUtils.getAppId());
                headers.put(Metadata.Key.of("x-ant-ts", Metadata.ASCII_STRING_MARSHALLER), ts);
                headers.put(Metadata.Key.of("x-ant-did", Metadata.ASCII_STRING_MARSHALLER), AuthUtils.getDeviceId());
                // The signed input is device id, path and timestamp joined with no separator:
                // "D1", "/svc/Get" and "1000" give "D1/svc/Get1000". When getSign returns null,
                // the sign header is left out.
                String _sign = AuthUtils.getSign(AuthUtils.getDeviceId()+path+ts);
                if (_sign != null) {
                    headers.put(Metadata.Key.of("x-ant-sign", Metadata.ASCII_STRING_MARSHALLER), _sign);
                }

                // Delegating last means the wrapped call starts with every header added above.
                super.start(responseListener, headers);
            }
        }

    }

    /**
     * A (@link ClientInterceptor) that captures metadata with a
     * (@link MetadataCapturingClientCall).
     */
    public static final class MetadataCapturingClientInterceptor implements ClientInterceptor {
        private final static String TAG = "MetadataCapturingClientInterceptor";

        @Override
        public <ReqT, RespT> ClientCall<ReqT, RespT> interceptCall(
                MethodDescriptor<ReqT, RespT> method, CallOptions callOptions, Channel next) {
            // Each call gets its own wrapper, so the captured values belong to that call alone.
            return new MetadataCapturingClientCall<>(next.newCall(method, callOptions));
        }

        /**
         * A proxy object that captures the response headers and trailers.
         */
        public final class MetadataCapturingClientCall<ReqT, RespT>
                extends ForwardingClientCall.SimpleForwardingClientCall<ReqT, RespT> {

            /**
             * Both stay null until the listener sees headers or the close; each new value replaces
             * the previous one.
             */
            final AtomicReference<Metadata> headersCapture = new AtomicReference<>();
            final AtomicReference<Metadata> trailersCapture = new AtomicReference<>();

            public MetadataCapturingClientCall(ClientCall<ReqT, RespT> call) {
                super(call);
            }

            @Override
            public void start(Listener<RespT> responseListener, Metadata headers) {
                LogCatUtil.error(TAG, "MetadataCapturingClientCall start, capture header:" + headers);
                // The caller's listener is wrapped so headers and trailers are recorded before
                // they are passed on.
                super.start(new MetadataCapturingClientCallListener(responseListener), headers);
            }

            public final class MetadataCapturingClientCallListener
                    extends ForwardingClientCallListener.SimpleForwardingClientCallListener<RespT> {
                public MetadataCapturingClientCallListener(Listener<RespT> responseListener) {
                    super(responseListener);
                }

                @Override
                public void onHeaders(Metadata headers) {
                    headersCapture.set(headers);
                    LogCatUtil.info(TAG, "MetadataCapturingClientCallListener onHeaders, capture header:" + headers);
                    super.onHeaders(headers);
                }

                @Override
                public void onClose(Status status, Metadata trailers) {
                    // Trailers are stored before onClose is forwarded, so they are already set
                    // when the caller's listener learns of the close.
                    trailersCapture.set(trailers);
                    LogCatUtil.info(TAG, "MetadataCapturingClientCallListener onHeaders, capture trailers:" + trailers);
                    super.onClose(status, trailers);
                }
            }
        }
    }

    /**
     * Reports metrics for each call to the monitor log when the call closes.
     */
    public static final class LogClientInterceptor implements ClientInterceptor {
        private final static String TAG = "LogClientInterceptor";
        /**
         * Keys that updateInfo reads from response headers and trailers.
         */
        private static final String kTargetVip   = "x-ant-target-addr";
        private static final String kCip         = "x-ant-cip";
        private static final String kRpcID		= "RpcId";

        @Override
        public <ReqT, RespT> ClientCall<ReqT, RespT> interceptCall(
                MethodDescriptor<ReqT, RespT> method, CallOptions callOptions, Channel next) {
            // The method, options and channel are passed so the call can record its target path,
            // host and user headers.
            return new LogClientCall<>(next.newCall(method, callOptions), method, callOptions, next);
        }
        /**
         * All counters belong to one call; the inner listener updates these same fields.
         */
        public final class LogClientCall<ReqT, RespT>
                extends ForwardingClientCall.SimpleForwardingClientCall<ReqT, RespT> {
            /**
             * 0 when no login was tried, 1 after a failed login on UNAUTHENTICATED, 2 after a
             * successful one.
             */
            private int 	loginStat	= 0;
            private int 	streamingCnt= 0;
            private int 	errCode		= 0;
            /**
             * Milliseconds. onLineTime and firstMsgTime are offsets from startTime, not clock
             * values.
             */
            private long 	startTime   = 0;
            private long 	onLineTime  = 0;
            private long 	firstMsgTime= 0;
            private long 	sentSize 	= 0;
            private long 	recvSize	= 0;
            /**
             * Counts onHeaders callbacks; a value of zero at close marks the call as an error.
             */
            private int 	onlineCnt	= 0;
            private int 	sentCnt		= 0;
            private int 	recvCnt		= 0;

            private String  vTargetVip 	= null;
            private String  vTargetHost = null;
            private String  vTargetPath = null;
            private String  vCip		= null;
            private String	vRpcId		= null;
            /**
             * Status code name at close, or CONN_ERR when the call closed with no status.
             */
            private String  info		= null;

            private Map<String, String> userHeaders		= null;

            public LogClientCall(ClientCall<ReqT, RespT> call,
                                 MethodDescriptor<ReqT, RespT> method,
                                 CallOptions callOptions, Channel next) {
                super(call);

                vTargetHost = next.authority();
                vTargetPath = "/" + method.getFullMethodName();
                // Null options give null user headers, which are only logged.
                userHeaders = callOptions != null? callOptions.getOption(GrpcUtil.BIF_ANNOTATION_KEY):null;
            }

            @Override
            public void sendMessage(ReqT msg) {
                // Only wire Message payloads add to sentSize; other payload types count in sentCnt
                // but add no bytes.
                if (msg instanceof Message) {
                    com.squareup.wire.Message m = (com.squareup.wire.Message) msg;
                    sentSize += m.getSerializedSize();
                }
                sentCnt++;
                super.sendMessage(msg);
            }

            @Override
            public void start(Listener<RespT> responseListener, Metadata headers) {
                LogCatUtil.verbose(TAG, "start, capture Metadata:" + headers+",User header:"+userHeaders);

                streamingCnt++;
                // Setup, first-message and total times are all measured from here, not from
                // construction.
                startTime = System.currentTimeMillis();
                super.start(new LogClientCallListener(responseListener), headers);
            }

            @Override
            public void cancel(String message, Throwable cause) {
                super.cancel(message, cause);
            }

            @Override
            public void halfClose() {
                super.halfClose();
            }

            public final class LogClientCallListener
                    extends ForwardingClientCallListener.SimpleForwardingClientCallListener<RespT> {
                public LogClientCallListener(Listener<RespT> responseListener) {
                    super(responseListener);
                }

                private void updateInfo(Metadata metadata){
                    // Null metadata returns with no change. A field is overwritten only when its
                    // key is present, so trailers win over headers when both carry it.
                    Map header = metadata==null?null:metadata.convetToMap();
                    LogCatUtil.info(TAG, "updateInfo:"+header);
                    if (header == null) return;

                    String s = null;
                    if ((s = (String) header.get(kTargetVip)) != null) {
                        vTargetVip = s;
                    }
                    if ((s = (String) header.get(kCip)) != null) {
                        vCip = s;
                    }
                    if ((s = (String) header.get(kRpcID)) != null) {
                        vRpcId = s;
                    }
                }
                private boolean isTaskError(){
                    // A call closed OK that never received headers still counts as an error.
                    return (onlineCnt==0 || errCode != 0);
                }
                private void uploadLog(){
                    long endTime = System.currentTimeMillis();

                    MonitorLoggerModel model = new MonitorLoggerModel();
                    model.setSubType("STREAM");
                    model.setParam2("INFO");
                    // The level is FATAL unless sampling is on and the call succeeded. Sampling
                    // on, onlineCnt 1 and errCode 0 give INFO; with sampling off the level is
                    // always FATAL.
                    if (!StreamRpcConfig.isEnableLogSampling() || isTaskError()){
                        model.setParam2("FATAL");
                    }
                    model.setParam3("STREAM");
                    model.getExtPramas().put("API",    vTargetPath);
                    model.getExtPramas().put("URL", 	vTargetHost);
                    model.getExtPramas().put("ERROR",  String.valueOf(errCode));
                    model.getExtPramas().put("ALL_TIME",String.valueOf(endTime-startTime));
                    // SETUP_TIME and FIRSTMSG_TIME stay 0 if headers or messages never arrived.
                    model.getExtPramas().put("SETUP_TIME",String.valueOf(onLineTime));
                    model.getExtPramas().put("FIRSTMSG_TIME",String.valueOf(firstMsgTime));
                    model.getExtPramas().put("STREAM_CNT",	String.valueOf(streamingCnt));
                    model.getExtPramas().put("ONLINE_CNT",	String.valueOf(onlineCnt));
                    model.getExtPramas().put("SENT_CNT",	String.valueOf(sentCnt));
                    model.getExtPramas().put("RECV_CNT",    String.valueOf(recvCnt));
                    model.getExtPramas().put("REQ_SIZE",    String.valueOf(sentSize));
                    model.getExtPramas().put("RES_SIZE",	String.valueOf(recvSize));

                    // Optional fields are added only when set, so a missing key means the value
                    // never arrived.
                    if (vRpcId!=null) 	 model.getExtPramas().put("MID", 	   vRpcId);
                    if (loginStat > 0)   model.getExtPramas().put("MTYPE",     String.valueOf(loginStat));
                    if (vTargetVip!=null)model.getExtPramas().put("TARGET_HOST",vTargetVip);
                    if (info!=null) 	 model.getExtPramas().put("STATE_INFO", info);
                    if (vCip!=null)		 model.getExtPramas().put("CIP", vCip);
                    boolean bForeground = RtsCommonUtils.isInForeground();
                    // GROUND is FG when foreground detection fails, since isInForeground returns
                    // true in that case.
                    model.getExtPramas().put("GROUND", bForeground? "FG":"BG");

                    MonitorLoggerUtils.uploadPerfLog(model);

                    LogCatUtil.info(TAG, model.toString());
                }

                @Override
                public void onHeaders(Metadata headers) {
                    // If headers arrive more than once, onLineTime keeps the latest offset and
                    // onlineCnt counts each arrival.
                    onLineTime = System.currentTimeMillis() - startTime;
                    onlineCnt++;
                    updateInfo(headers);
                    super.onHeaders(headers);
                }

                @Override
                public void onMessage(RespT message) {
                    // The recvCnt check limits this to the first message.
                    if(recvCnt== 0) firstMsgTime = System.currentTimeMillis() - startTime;
                    if (message instanceof Message){
                        com.squareup.wire.Message m = (com.squareup.wire.Message)message;
                        recvSize += m.getSerializedSize();
                    }
                    recvCnt++;
                    super.onMessage(message);
                }

                @Override
                public void onClose(Status status, Metadata trailers) {
                    // A null status is logged as CONN_ERR with code -1, which counts as an error.
                    if (status != null) {
                        info = status.getCode().name();
                        errCode = status.getCode().value();
                    }else{
                        info = "CONN_ERR";
                        errCode = -1;
                    }
                    // The close waits for doLogin's result before uploading, so MTYPE reflects
                    // both the attempt and its outcome.
                    if (errCode == Status.Code.UNAUTHENTICATED.value()) {
                        loginStat++;
                        boolean bSucc = AuthUtils.doLogin(false);
                        if (bSucc) {
                            loginStat++;
                        }
                    }
                    // Trailer values are read before the upload, so the record includes them.
                    updateInfo(trailers);
                    uploadLog();

                    // The log is uploaded before forwarding, so it is sent even if the caller's
                    // onClose throws.
                    super.onClose(status, trailers);
                }
            }
        }
    }
}
