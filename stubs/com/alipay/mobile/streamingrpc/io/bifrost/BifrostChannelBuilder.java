// Stand-in for the streaming-RPC SDK's long-link channel (Bifrost). Calls pass the SDK's header interceptor
// (MetadataUtils: call annotations, app and device ids) and, unless turned off, its log interceptor; each call
// runs on a stream of MRpcStreamAdaptor, closing with the status the stream's final error gives (the long link is
// not rebuilt, so UNAVAILABLE).
package com.alipay.mobile.streamingrpc.io.bifrost;

import com.alipay.mobile.common.amnet.api.model.AcceptedData;
import com.alipay.mobile.common.transport.utils.LogCatUtil;
import com.alipay.mobile.streamingrpc.io.grpc.CallOptions;
import com.alipay.mobile.streamingrpc.io.grpc.Channel;
import com.alipay.mobile.streamingrpc.io.grpc.ClientCall;
import com.alipay.mobile.streamingrpc.io.grpc.ClientInterceptors;
import com.alipay.mobile.streamingrpc.io.grpc.ManagedChannel;
import com.alipay.mobile.streamingrpc.io.grpc.Metadata;
import com.alipay.mobile.streamingrpc.io.grpc.MethodDescriptor;
import com.alipay.mobile.streamingrpc.io.grpc.Status;
import com.alipay.mobile.streamingrpc.io.stub.MetadataUtils;

public final class BifrostChannelBuilder {
    private final String target;
    private boolean logInterceptor = true;

    private BifrostChannelBuilder(String target) {
        this.target = target;
    }

    public static BifrostChannelBuilder forTarget(String target) {
        return new BifrostChannelBuilder(target);
    }

    public BifrostChannelBuilder disableLogInterceptor() {
        logInterceptor = false;
        return this;
    }

    public ManagedChannel build() {
        LongLinkChannel link = new LongLinkChannel(target);
        link.calls = logInterceptor
                ? ClientInterceptors.intercept(link.raw, MetadataUtils.newLogInterceptor(), MetadataUtils.newAttachHeadersInterceptor(null))
                : ClientInterceptors.intercept(link.raw, MetadataUtils.newAttachHeadersInterceptor(null));
        return link;
    }

    private static final class LongLinkChannel extends ManagedChannel {
        private final String target;
        private volatile boolean shutdown;
        Channel calls;

        /** The link's own calls, under the interceptors. */
        final Channel raw = new Channel() {
            @Override
            public <ReqT, RespT> ClientCall<ReqT, RespT> newCall(MethodDescriptor<ReqT, RespT> method, CallOptions callOptions) {
                return new LinkCall<>(method);
            }

            @Override
            public String authority() {
                return target;
            }
        };

        LongLinkChannel(String target) {
            this.target = target;
        }

        /** A call on one long-link stream of MRpcStreamAdaptor; the stream's final error closes the call. */
        private final class LinkCall<ReqT, RespT> extends ClientCall<ReqT, RespT> {
            private final MethodDescriptor<ReqT, RespT> method;

            LinkCall(MethodDescriptor<ReqT, RespT> method) {
                this.method = method;
            }

            @Override
            public void start(final Listener<RespT> listener, Metadata headers) {
                BidirectionalStream stream = MRpcStreamAdaptor.getInstance().newMRpcStream(Runnable::run,
                        new BidirectionalStream.Callback() {
                            @Override
                            public void onResponse(AcceptedData data) {
                                if (data.data != null) {
                                    listener.onMessage(method.getResponseMarshaller().parse(data.data));
                                }
                            }

                            @Override
                            public void onFailed(int resultCode, String resultMsg) {
                                Status status = Status.UNKNOWN;
                                for (Status.Code code : Status.Code.values()) {
                                    if (code.value() == resultCode) {
                                        status = code.toStatus();
                                    }
                                }
                                try {
                                    listener.onClose(status.withDescription(
                                            (shutdown ? "channel shut down; " : "") + resultMsg), new Metadata());
                                } catch (RuntimeException e) {
                                    // as the call executor does: a listener's failure is logged, not thrown on
                                    LogCatUtil.warn("BifrostChannel", "listener failed on close", e);
                                }
                            }
                        });
                stream.start(target, headers.convetToMap());
            }

            /**
             * request, cancel, halfClose and sendMessage below do nothing in this stub, so no
             * request message reaches the stream and a cancelled call is never closed, unlike a
             * gRPC ClientCall, which sends each message and closes its listener with CANCELLED on
             * cancel.
             */
            @Override
            public void request(int numMessages) {
            }

            @Override
            public void cancel(String message, Throwable cause) {
            }

            @Override
            public void halfClose() {
            }

            @Override
            public void sendMessage(ReqT message) {
            }
        }

        @Override
        public <ReqT, RespT> ClientCall<ReqT, RespT> newCall(MethodDescriptor<ReqT, RespT> method, CallOptions callOptions) {
            return calls.newCall(method, callOptions);
        }

        @Override
        public String authority() {
            return target;
        }

        @Override
        public ManagedChannel shutdown() {
            // Shutting down only sets the flag that later close descriptions mention; newCall
            // still makes working calls, unlike a gRPC ManagedChannel, whose new calls fail once
            // it is shut down.
            shutdown = true;
            return this;
        }

        @Override
        public boolean isShutdown() {
            return shutdown;
        }
    }
}
