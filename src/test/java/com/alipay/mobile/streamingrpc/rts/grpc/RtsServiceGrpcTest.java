/*
 * Checks how RtsServiceGrpc stubs open the tunnel call, using a RecordingChannel that captures, in
 * call order, each call's full method name, call options, start headers and sent messages. One
 * test compares a stub over the header interceptor with one over the bare channel. The other shows
 * that two tunnels through one intercepted channel keep their annotations apart.
 */
package com.alipay.mobile.streamingrpc.rts.grpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alipay.mobile.streamingrpc.io.grpc.CallOptions;
import com.alipay.mobile.streamingrpc.io.grpc.Channel;
import com.alipay.mobile.streamingrpc.io.grpc.ClientCall;
import com.alipay.mobile.streamingrpc.io.grpc.ClientInterceptors;
import com.alipay.mobile.streamingrpc.io.grpc.Metadata;
import com.alipay.mobile.streamingrpc.io.grpc.MethodDescriptor;
import com.alipay.mobile.streamingrpc.io.internal.GrpcUtil;
import com.alipay.mobile.streamingrpc.io.stub.MetadataUtils;
import com.alipay.mobile.streamingrpc.io.stub.StreamObserver;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The session's tunnel call. Each RTS type gets its own service name, the routing annotations
 * travel as a call option and the header interceptor sends them as headers (unsigned: no signing key),
 * and the commands written to the tunnel reach the call.
 */
@RunWith(RobolectricTestRunner.class)
public class RtsServiceGrpcTest {

    /**
     * Fake channel: each newCall appends to methods and options, start appends the headers it is
     * given, and sendMessage appends the message. Request, cancel and halfClose do nothing, so no
     * response ever arrives.
     */
    private static final class RecordingChannel extends Channel {
        final List<String> methods = new ArrayList<>();
        final List<CallOptions> options = new ArrayList<>();
        final List<Object> sent = new ArrayList<>();
        final List<Metadata> headers = new ArrayList<>();

        @Override
        public <ReqT, RespT> ClientCall<ReqT, RespT> newCall(MethodDescriptor<ReqT, RespT> method, CallOptions callOptions) {
            methods.add(method.getFullMethodName());
            options.add(callOptions);
            return new ClientCall<ReqT, RespT>() {
                public void start(Listener<RespT> listener, Metadata start) {
                    headers.add(start);
                }

                public void request(int numMessages) {
                }

                public void cancel(String message, Throwable cause) {
                }

                public void halfClose() {
                }

                public void sendMessage(ReqT message) {
                    sent.add(message);
                }
            };
        }

        @Override
        public String authority() {
            return "rts.test";
        }
    }

    @Test
    public void tunnelIsNamedByRtsTypeAndCarriesAnnotations() {
        RecordingChannel channel = new RecordingChannel();
        // as the long-link channel passes its calls through the SDK's header interceptor
        Channel withHeaders = ClientInterceptors.intercept(channel, MetadataUtils.newAttachHeadersInterceptor(null));
        // A null response observer is enough because the recording call never delivers a response.
        StreamObserver<RtsCmd> none = null;
        Map<String, String> routing = Collections.singletonMap("token", "up-1");

        // Index 0 of each recorded list belongs to this call; the bare-channel call below lands at
        // index 1.
        StreamObserver<RtsCmd> tunnel = RtsServiceGrpc.newStub(withHeaders).rtsTunnel("live", none, routing);
        RtsCmd cmd = new RtsCmd();
        tunnel.onNext(cmd);
        // An empty RTS type and null routing over the bare channel give no type suffix in the
        // method name and no annotation option.
        RtsServiceGrpc.newStub(channel).rtsTunnel("", none, null);

        assertEquals("com.alipay.rts.core.grpc.pb.RtsService.live/rtsTunnel", channel.methods.get(0));
        assertEquals(routing, channel.options.get(0).getOption(GrpcUtil.BIF_ANNOTATION_KEY));
        assertEquals(Collections.singletonList(cmd), channel.sent);
        Map<String, String> sentHeaders = channel.headers.get(0).convetToMap();
        assertEquals("up-1", sentHeaders.get("token"));
        // The interceptor was built with null, so it adds the timestamp header but no signature
        // header.
        assertTrue(sentHeaders.containsKey("x-ant-ts") && !sentHeaders.containsKey("x-ant-sign"));
        assertEquals("com.alipay.rts.core.grpc.pb.RtsService/rtsTunnel", channel.methods.get(1));
        assertNull(channel.options.get(1).getOption(GrpcUtil.BIF_ANNOTATION_KEY));
    }

    @Test
    public void annotationsGoOnlyWithTheirOwnTunnel() {
        RecordingChannel channel = new RecordingChannel();
        Channel withHeaders = ClientInterceptors.intercept(channel, MetadataUtils.newAttachHeadersInterceptor(null));
        // Both stubs share one intercepted channel, and the second call, with null routing, must
        // not reuse the first call's token header.
        RtsServiceGrpc.newStub(withHeaders).rtsTunnel("live", null, Collections.singletonMap("token", "up-1"));
        RtsServiceGrpc.newStub(withHeaders).rtsTunnel("live", null, null);

        assertFalse(channel.headers.get(1).convetToMap().containsKey("token"));
    }
}
